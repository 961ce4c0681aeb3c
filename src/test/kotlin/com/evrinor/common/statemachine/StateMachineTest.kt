/*
 * Tests the StateMachine action pipeline with a small CounterSubMachine. Actions enter either
 * through a Portal or directly through a StateMachineEnvironment, and the submachine maps each
 * action to a new CounterState. The tests read the resulting SuperState back through currentState,
 * stateFlow, stateChangeFlow or synchronizedRetrieval. environment builds a TestStateMachine with
 * two counters, A and B, so a test can show that an action meant for one does not reach the other;
 * counterPortal builds a machine with A only.
 */
package com.evrinor.common.statemachine

import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.localization.EvrinorLocalizedStringProvider
import com.evrinor.common.localization.initializeLocalization
import com.evrinor.common.ui.EvriNorDrawable
import com.evrinor.utils.locale.Locale
import com.evrinor.utils.threads.ObservationTracker
import com.evrinor.utils.threads.Portal
import java.io.IOException
import java.util.Collections
import kotlin.reflect.KClass
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic
import kotlinx.serialization.modules.subclass
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * Every text method returns name, and timeStarted defaults to DISTANT_PAST, so a test can build
 * one from a name alone.
 */
@Serializable
private data class TestOperation(val name: String, override val timeStarted: Instant = Instant.DISTANT_PAST) : OperationDescription {
    override fun operationTypeDescription() = name
    override fun operationTypeIcon() = EvriNorDrawable("drawable/test.xml") { null }
    override fun description() = name
    override fun notificationContent() = name
}

/**
 * count is raised by Increment; cancelled keeps the id of each CancelOperation in arrival order,
 * repeats included.
 */
@Serializable
private data class CounterState(
    val count: Int = 0,
    val cancelled: List<UInt> = emptyList(),
    override val operations: SubMachineOperationTracking<TestOperation> = SubMachineOperationTracking("test")
) : State, HasOperations<TestOperation, CounterState> {
    /**
     * Generic types are erased at run time, so this cast never fails here; a tracking holding
     * other element types would fail later, when its entries are read as TestOperation.
     */
    @Suppress("UNCHECKED_CAST")
    override fun updateOperations(newOperations: SubMachineOperationTracking<*>) =
        copy(operations = newOperations as SubMachineOperationTracking<TestOperation>)
}

private object Increment : Action()
private object Explode : Action()
/**
 * Only the submachine whose identifier equals target starts the operation; failOffline also makes
 * it launch a job that throws IOException.
 */
private data class StartOperation(val target: String, val failOffline: Boolean = false) : Action()

/** Records every CancelOperation its handleAction receives. */
private class CounterSubMachine(machine: StateMachine, override val submachineStateIdentifier: String) :
    SubMachine<CounterState>(CounterState(), machine) {
    /**
     * CancelOperation is absent from this list although handleAction has a branch for it; the
     * cancel test shows it reaches A, which started the operation, and not B.
     */
    override val listeningForActionTypes: List<KClass<*>> = listOf(Increment::class, StartOperation::class, Explode::class)
    override fun provideStateSerializersModule() = SerializersModule {
        polymorphic(State::class) { subclass(CounterState::class) }
    }
    override fun askToDestroy(currentState: SuperState) = emptyList<Excuse>()

    /**
     * Each branch returns a copy. An unmatched action falls to else and returns the state
     * unchanged, as does a StartOperation aimed at the other submachine.
     */
    override suspend fun handleAction(superstate: SuperState, substate: CounterState, action: Action): CounterState =
        when (action) {
            is Increment -> substate.copy(count = substate.count + 1)
            is StartOperation -> if (action.target != submachineStateIdentifier) substate else {
                // addOperation returns the new tracking together with the id of the added
                // operation; the job and any later CancelOperation both need that id.
                val (operations, operationId) = substate.operations.addOperation(TestOperation("op"))
                if (action.failOffline) {
                    // The job throws at once; the network test expects this to end the operation
                    // as FAILURE with the checkNetwork message.
                    launchJobAndHandleNetworkException(operationId) { throw IOException("offline") }
                }
                substate.copy(operations = operations)
            }
            is CancelOperation -> substate.copy(cancelled = substate.cancelled + action.operationId)
            is Explode -> throw IllegalStateException("explode")
            else -> substate
        }
}

private class TestStateMachine(scope: CoroutineScope) : StateMachine(SuperState("test"), scope)

class StateMachineTest {

    /**
     * The machine's scope comes from the DI container under STATE_MACHINE_SCOPE; two submachines,
     * A and B, are registered on the same machine.
     */
    private fun environment() = StateMachineEnvironment(Dispatchers.Default, {}) { di ->
        TestStateMachine(di.direct.instance(tag = STATE_MACHINE_SCOPE)).apply {
            registerSubMachine(CounterSubMachine(this, "A"))
            registerSubMachine(CounterSubMachine(this, "B"))
        }
    }

    /**
     * Fails if id has no state or holds a state of another type.
     */
    private fun SuperState.counter(id: String) = submachineStates[id] as CounterState

    /**
     * Portal.create passes its own dispatcher to the factory, which builds a machine with counter
     * A only.
     */
    private suspend fun counterPortal() = Portal.create<Action, SuperState>("test-portal", Dispatchers.Default) { dispatcher ->
        StateMachineEnvironment(dispatcher, {}) { di ->
            TestStateMachine(di.direct.instance(tag = STATE_MACHINE_SCOPE)).apply {
                registerSubMachine(CounterSubMachine(this, "A"))
            }
        }
    }

    @Test
    fun actionSentThroughPortalIsProcessedBySubmachineAndStateComesBack() = runBlocking {
        val portal = counterPortal()
        assertEquals(0, portal.currentState().counter("A").count)
        portal.send(Increment)
        // stateFlow may pass through earlier states, so the wait is for the first state in which A
        // reaches 1, limited to five seconds.
        val state = withTimeout(5_000) { portal.stateFlow().first { it.counter("A").count == 1 } }
        // currentState is read after the flow has shown 1, so it must already reflect that state.
        assertEquals(1, portal.currentState().counter("A").count)
        assertEquals(1, state.counter("A").count)
    }

    @Test
    fun statesComingBackThroughThePortalReachEveryListenerInOrder() = runBlocking {
        val portal = counterPortal()
        lateinit var once: ObservationTracker
        // The listener stops observing from inside its own callback; lateinit is needed because
        // the lambda refers to the tracker before observeStateChanges has returned it.
        once = portal.observeStateChanges { once.stopObserving() }
        // Callbacks may run on Dispatchers.Default threads, so the list is synchronized.
        val seen = Collections.synchronizedList(mutableListOf<Int>())
        portal.observeStateChanges { seen += it.counter("A").count }
        repeat(200) { portal.send(Increment) }
        withTimeout(5_000) { portal.stateFlow().first { it.counter("A").count == 200 } }
        // Exactly 1 to 200 means that no state was skipped or repeated and all came in order, that
        // the initial 0 was not delivered, and that the listener removing itself disturbed
        // nothing.
        assertEquals((1..200).toList(), seen.toList())
        assertEquals(200, portal.currentState().counter("A").count)
    }

    @Test
    fun cancelOperationReachesOnlyTheSubmachineRunningIt() = runBlocking {
        val environment = environment()
        environment.receive(StartOperation("A"))
        // single() requires exactly one running operation: B returned its state unchanged because
        // the target was A.
        val operationId = environment.synchronizedRetrieval().counter("A").operations.runningOperationsMap.keys.single()
        environment.receive(CancelOperation(operationId))
        val state = environment.synchronizedRetrieval()
        assertEquals(listOf(operationId), state.counter("A").cancelled)
        // B never got the CancelOperation.
        assertEquals(emptyList(), state.counter("B").cancelled)
    }

    @Test
    fun networkFailureCompletesTheOperationWithFailure() = runBlocking {
        // The expected failure message comes from EvriNorStrings, so localization is set before
        // any action runs.
        initializeLocalization(EvrinorLocalizedStringProvider(), Locale("en_US"))
        val environment = environment()
        environment.receive(StartOperation("A", failOffline = true))
        val state = withTimeout(5_000) {
            // The failure comes from the launched job after receive has returned, so the test
            // waits on stateChangeFlow instead of reading the state once.
            environment.stateMachine.stateChangeFlow().first { it.counter("A").operations.completedOperationsMap.isNotEmpty() }
        }
        // Each completed entry destructures as operation, status and message; the operation itself
        // is ignored.
        val (_, status, message) = state.counter("A").operations.completedOperations().single()
        assertEquals(OperationStatus.FAILURE, status)
        assertEquals(EvriNorStrings.commonExceptionStrings.checkNetwork, message)
        // The failed operation has moved out of the running map.
        assertEquals(emptyMap(), state.counter("A").operations.runningOperationsMap)
    }

    @Test
    fun anActionThatThrowsInASubmachineDoesNotBlockLaterActions() = runBlocking {
        val environment = environment()
        // runCatching swallows the exception whether receive rethrows it or not.
        runCatching { environment.receive(Explode) }
        // If the earlier throw left the machine stuck, the timeout turns that into a failure
        // instead of a hang.
        withTimeout(5_000) { environment.receive(Increment) }
        // Explode changed nothing, so the single Increment leaves A at 1.
        assertEquals(1, environment.synchronizedRetrieval().counter("A").count)
    }
}
