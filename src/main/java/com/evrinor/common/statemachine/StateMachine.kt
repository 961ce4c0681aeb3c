/*
 * Keeps one SuperState in an atomic reference and advances it by passing each Action through
 * pre-handling and then through every registered SubMachine that listens for its type, one action
 * at a time under a Mutex. Submachines add their own substate slot and serializers. Registration
 * writes the atomic state directly, and process merges those slots into its result. After each
 * change, the new state goes to the suspend listeners and then to a MutableStateFlow, and a JSON
 * diff is logged when enabled. A keep-alive ticket map switches the optional processPreserver
 * callback on and off.
 */
package com.evrinor.common.statemachine

import com.evrinor.common.deployment.DeploymentEnvironment
import com.evrinor.common.deployment.selectedEnvironment
import com.evrinor.common.serialization.serializationModuleCollection
import com.evrinor.utils.logging.Diffable
import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.diffJson
import com.evrinor.utils.threads.ObservationTracker
import kotlin.random.Random
import kotlin.random.nextUInt
import kotlin.reflect.KClass
import kotlinx.atomicfu.atomic
import kotlinx.atomicfu.update
import kotlinx.atomicfu.updateAndGet
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.plus

abstract class StateMachine(
    initialState: SuperState,
    private val stateMachineScope: CoroutineScope,
    var stateSerializersModule: SerializersModule = serializationModuleCollection,
    /**
     * Preserve process code:
     * and ticket if true is given we should not go down
     */
    val processPreserver: ((Boolean, String) -> Unit)? = null
) {
    /**
     * Holds the whole current state; process replaces it and registerSubMachine adds slots to it,
     * both through atomic updates.
     */
    private val state = atomic(initialState)
    private val initializationDone = atomic(false)
    /**
     * Logs the message and stack trace, then rethrows the same throwable; the coroutine handler
     * below delegates to it.
     */
    val exceptionHandlerLambda: (Throwable) -> Unit = {
        logger.error("State machine caught exception ${it.message}")
        it.printStackTrace()
        throw it
    }

    val stateMachineExceptionUncaughtExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        exceptionHandlerLambda(throwable)
    }

    private val processingMutex = Mutex()
    /**
     * Maps each unreleased keep-alive ticket to its reason; once the map is empty, the preserver
     * is told it may stop keeping the process alive.
     */
    private val keepAliveRequestMap: MutableMap<UInt, String> = mutableMapOf()
    open val showProcessingCallSource: Boolean = false


    open val debugLogs = true
    /**
     * Diffs are computed only outside production, and process additionally checks logDiffSwitch.
     */
    open val logDiff = selectedEnvironment != DeploymentEnvironment.PRODUCTION

    init {
        println("Setting diff json")
        // Sets the shared diffJson before any submachine exists, with no serializers module;
        // registerSubMachine replaces it with one carrying every module merged so far.
        diffJson = (
            Json {
                this.allowStructuredMapKeys = true
                this.encodeDefaults = true
            }
        )
    }


    /**
     * Starts at the initial state; process emits later states only when they differ from the
     * pre-action snapshot.
     */
    val stateFlow = MutableStateFlow(state.value)
    val stateListeners = mutableListOf<suspend (state: SuperState) -> Unit>()
    val logger: Logger by lazy {
        StateMachineLogger()
    }

    val submachineList = mutableListOf<SubMachine<*>>()


    /**
     * Actions of these classes reach every submachine, whatever types it listens for.
     */
    val commonActionsClasses: List<KClass<*>> = listOf(
        NetworkFailure::class,
        ServerFailure::class,
        OperationAction::class
    )



    fun provideStateMachineScope(): CoroutineScope {
        return stateMachineScope
    }

    /**
     * Each call stores a fresh random ticket with its reason and signals the preserver with true;
     * callers pass the ticket back to releaseKeepAliveTicket. Without a preserver nothing is
     * recorded and the result is null.
     */
    fun keepAliveAndGetTicket(reason: String): UInt? {
        logger.debug("Trying to keep our process alive")
        val ticket = if (processPreserver != null) {
            val newTicket = Random.nextUInt()
            keepAliveRequestMap[newTicket] = reason
            processPreserver.invoke(true, reason)
            newTicket
        } else {
            logger.warn("No process preserver returning ticket 0")
            null
        }
        return ticket
    }

    /**
     * The preserver is told false only when the map is empty after removal: with two tickets out,
     * releasing the first keeps it alive and releasing the second sends false with an empty
     * reason.
     */
    fun releaseKeepAliveTicket(ticket: UInt) {
        logger.debug("Releasing our ticket")
        if (processPreserver == null) {
            logger.warn("No process preserver")
            return
        }
        if (keepAliveRequestMap[ticket] == null) {
            logger.error("Invalid ticket!")
        } else {
            keepAliveRequestMap.remove(ticket)
        }
        if (keepAliveRequestMap.isEmpty()) {
            processPreserver.invoke(false, "")
        }

    }

    /**
     * Runs in this order: add to the list, check the substate key for duplicates, take the initial
     * substate from registered(), merge serializers, insert into state, emit on the flow, then
     * call stateMachineReady with the stored state.
     */
    fun <SUBSTATE : State> registerSubMachine(subMachine: SubMachine<SUBSTATE>) {
        submachineList.add(subMachine)
        if (currentState().submachineStates[subMachine.submachineStateIdentifier] != null) {
            throw RuntimeException("State already registered! ${subMachine.submachineStateIdentifier}")
        }
        val submachineInitialState = subMachine.registered()
        val submachineStateSerializersModule = subMachine.provideStateSerializersModule()
        // Accumulates across registrations so the rebuilt diffJson can serialize every substate
        // registered so far.
        stateSerializersModule += submachineStateSerializersModule
        diffJson = (
            Json {
                this.allowStructuredMapKeys = true
                this.encodeDefaults = true
                serializersModule = this@StateMachine.stateSerializersModule
            }
        )
        // This write does not take processingMutex; it is applied atomically to the latest state,
        // and process keeps substates registered while an action was being folded.
        state.update { current ->
            val modifiedSubmachineStates = current.submachineStates.toMutableMap()
            modifiedSubmachineStates[subMachine.submachineStateIdentifier] = submachineInitialState
            current.copy(submachineStates = modifiedSubmachineStates)
        }
        // tryEmit on a MutableStateFlow does not suspend, so registration can run outside a
        // coroutine; stateListeners are not called here.
        stateFlow.tryEmit(state.value)
        subMachine.stateMachineReady(state.value)
    }

    internal fun removeSubMachine(subMachine: SubMachine<*>) {
        submachineList.remove(subMachine)
        subMachine.removed()
    }

    fun currentState(): SuperState {
        return state.value
    }

    /**
     * The returned tracker removes the same observer again; process calls listeners from a
     * snapshot copy, so removal during a notification is allowed.
     */
    fun observeStateChanges(observer: suspend (state: SuperState) -> Unit): ObservationTracker {
        stateListeners.add(observer)
        return ObservationTracker {
            stateListeners.remove(observer)
        }
    }

    fun stateChangeFlow(): Flow<SuperState> {
        return stateFlow
    }


    /**
     * Invoked before submachine states are processed
     */
    open fun preSubmachineActionHandling(currentState: SuperState, action: Action): SuperState {
        return currentState
    }

    /**
     * Pre-handling runs first, then matching submachines fold the state in list order, each
     * receiving the previous one's output. processingCompleted is reached only if no step throws.
     */
    private suspend fun handleAction(currentState: SuperState, action: Action): SuperState {
        var stateUnderConstruction = preSubmachineActionHandling(currentState, action)

        // Only submachines listening for this action type (or a common action type) process it
        stateUnderConstruction = submachineList.filter {
            (it.listeningForActionTypes + commonActionsClasses).any { it.isInstance(action) }
        }
            .fold(
                initial = stateUnderConstruction
            ) { stateUnderConstruction, submachine ->
                submachine.process(stateUnderConstruction, action)
            }
        action.processingCompleted()
        return stateUnderConstruction
    }

    /**
     * Collects every submachine's excuses in list order into one list; with no submachines the
     * list is empty.
     */
    open fun askToDestroy(currentState: SuperState): List<Excuse> {
        return submachineList.fold(emptyList<Excuse>()){ acc, subMachine ->
            acc + subMachine.askToDestroy(currentState)
        }
    }

    /**
     * Cancelling the scope also cancels every job started through launchInStateMachineScope.
     */
    fun destroy() {
        stateMachineScope.cancel()
    }

    fun launchInStateMachineScope(block: suspend CoroutineScope.() -> Unit): Job {
        return stateMachineScope.launch(
            stateMachineExceptionUncaughtExceptionHandler,
            block = block
        )
    }

    suspend fun process(action: Action) {
        if (debugLogs) {
            // Printing a fresh exception's stack trace shows which caller requested the action.
            if (showProcessingCallSource) {
                logger.debug("============= $action source =============")
                (RuntimeException()).printStackTrace()
                logger.debug("============= $action source END =============")
            }

            if (processingMutex.isLocked) {
                logger.debug("Will lock on processing mutex for action $action")
            }
        }
        // Actions run strictly one at a time under this mutex. The mutex is released even if a
        // submachine or listener throws.
        processingMutex.lock()
        try {
            // Snapshot taken under the mutex; it is the baseline for the diff and for the change
            // check below.
            val oldState = state.value
            if (debugLogs && selectedEnvironment != DeploymentEnvironment.TEST) {
                logger.debug("Last action after processing mutex lock action $action")
            }
            val currentState = state.value

            var currentStateUnderConstruction = currentState
            currentStateUnderConstruction = handleAction(currentStateUnderConstruction, action)


            // The folded result replaces the stored value, keeping any substates registered while
            // the action was being processed.
            var updatedState = state.updateAndGet { latest ->
                val mergedSubmachineStates = currentStateUnderConstruction.submachineStates.toMutableMap()
                // Example: snapshot keys {A}, folded result {A}, latest stored {A, B} because B
                // registered meanwhile; B is copied in, giving {A, B}. A key present in the
                // snapshot but dropped by the fold is not restored.
                latest.submachineStates.forEach { (key, value) ->
                    if (key !in currentState.submachineStates && key !in mergedSubmachineStates) {
                        mergedSubmachineStates[key] = value
                    }
                }
                currentStateUnderConstruction.copy(submachineStates = mergedSubmachineStates)
            }
            if (logDiff && logDiffSwitch) {
                // Diff logging needs both snapshots to be Diffable. With diffs enabled, any other
                // SuperState implementation makes every action fail here.
                if (updatedState !is Diffable<*> || oldState !is Diffable<*>) {
                    throw RuntimeException("Diff error")
                }

                val diff = updatedState.diff(oldState)
                logger.debug("Diff $diff")


            }
            // Rereads the stored value so that a registration landing after the merge is included
            // in what listeners and the flow receive.
            updatedState = state.value
            var hasChanged = true


            // Listeners run one after another while the mutex is still held, so a listener that
            // calls process would wait forever on the same non-reentrant Mutex.
            if (updatedState != oldState) {
                stateListeners.toList().forEach {
                    it.invoke(updatedState)
                }

                // The flow receives the state only after every listener has returned.
                stateFlow.emit(updatedState)
            } else {
                hasChanged = false
                if (debugLogs) {
                    logger.debug("Processing done, No change in state after action: $action")
                }
            }
            if (debugLogs && hasChanged) {
                logger.debug("Processing done, State emitted after action $action.")
            }
        } finally {
            processingMutex.unlock()
        }
    }
}
