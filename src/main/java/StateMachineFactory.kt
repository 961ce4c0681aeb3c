/*
 * Builds the state machine on the given dispatcher as a RelayStation from actions to super states.
 * OAuthDiConfig supplies extra DI, StateMachineConfig runs after creation, and the optional unlock
 * code is passed through.
 */
import com.evrinor.common.statemachine.Action
import com.evrinor.common.statemachine.SuperState
import com.evrinor.memento.client.common.statemachine.createStateMachine
import com.evrinor.utils.threads.RelayStation
import kotlinx.coroutines.CoroutineDispatcher

public class StateMachineFactory(private val code: String?): (CoroutineDispatcher) -> RelayStation<Action, SuperState> {
    public override fun invoke(deploymentScope: CoroutineDispatcher): RelayStation<Action, SuperState> {
        return createStateMachine(
            stateMachineDispatcher = deploymentScope,
            customStateMachineDi = OAuthDiConfig,
            afterMachineCreationBlock = StateMachineConfig,
            appUnlockCode = code
        )
    }
}
