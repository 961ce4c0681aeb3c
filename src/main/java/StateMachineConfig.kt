/*
 * Runs after the state machine is created. It hands the DI-provided Json to CryptoInitializer,
 * registers the memento submachines, and installs a shutdown hook that reports a potential
 * shutdown to ShutdownNotifier.
 */
import com.evrinor.common.client.components.ShutdownNotifier
import com.evrinor.common.statemachine.StateMachine
import com.evrinor.crypto.ppe.CryptoInitializer
import com.evrinor.memento.client.common.statemachine.registerMementoSubmachines
import kotlinx.serialization.json.Json
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

public object StateMachineConfig : (DI, StateMachine) -> Unit {
    override fun invoke(di: DI, stateMachine: StateMachine) {
        di.direct.directDI.instance<Json>().apply {
            CryptoInitializer.updateJson(this)
        }
        stateMachine.registerMementoSubmachines(di)

        val shutdownNotifier: ShutdownNotifier by di.instance()

        // Shutdown hooks also run on System.exit, so HaltAction and HaltAfterCrash trigger this
        // notification too.
        Runtime.getRuntime().addShutdownHook(object : Thread() {
            override fun run() {
                shutdownNotifier.potentialShutdown("JVM shutting down")
            }
        })
    }
}
