/*
 * Keeps one substate inside the super machine's state, stored in its `submachineStates` map under
 * `submachineStateIdentifier`. `process` pulls that substate out and first tries
 * `handleCommonAction` for network failures, server failures and operation actions. Anything left
 * over goes to the subclass's `handleAction`, and the result is written back into a copied super
 * state. Background work runs in the submachine's own scope, and caught network or server
 * exceptions come back as `NetworkFailure`/`ServerFailure` actions. `registered()` marks the
 * submachine as running and hands out its initial state, and `removed()` cancels its scope.
 */
package com.evrinor.common.statemachine

import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory
import io.ktor.client.plugins.ServerResponseException
import io.ktor.utils.io.errors.IOException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KClass
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.datetime.Clock
import kotlinx.serialization.modules.SerializersModule

/**
 * Part of a [StateMachine] that owns one substate inside the super state.
 */
abstract class SubMachine<SUBSTATE : State>(
    initialState: SUBSTATE,
    val superMachine: StateMachine,
    var submachineStatus: SubMachineStatus = SubMachineStatus.CREATED
) {

    /**
     * Computed once, on first access (normally from `registered()`), so an override of
     * `prepareInitialState` runs at most once per instance.
     */
    val preparedInitialState: SUBSTATE by lazy {
        prepareInitialState(initialState)
    }

    /**
     * This is the map key into `submachineStates`, so two submachines whose initial states share a
     * class simple name would use the same entry; `!!` throws for classes with no simple name,
     * such as anonymous ones.
     */
    open val submachineStateIdentifier: String = initialState::class.simpleName!!

    /**
     * Adding a fresh `SupervisorJob` replaces the scope's job, so a failing launched job does not
     * cancel its siblings, and `removed()` can cancel this scope without touching others.
     */
    private val submachineScope = superMachine.provideStateMachineScope() + SupervisorJob()
    val logger: Logger by lazy {
        LoggerFactory.createLogger(this::class.simpleName!!)
    }

    /**
     * Reads the super machine's current state at call time, so two calls may return different
     * states.
     */
    fun superState(): SuperState = superMachine.currentState()

    /**
     * Launches the block and reports network and server failures to the super machine
     */
    suspend fun <SubMachineType : SubMachine<SUBSTATE>> SubMachineType.launchJobAndHandleNetworkException(
        operationId: UInt? = null,
        handleSilently: Boolean = false,
        customScope: CoroutineScope? = null,
        storageOperationBlock: suspend SubMachineType.(CoroutineScope) -> Unit
    ): Job {
        // With `customScope`, the job runs there without the super machine's uncaught-exception
        // handler, and `removed()` does not cancel it.
        val launchInSuppliedScopeAndHandleNetworkException = if (customScope != null) {
            customScope.launch {
                try {
                    // The block receives `customScope` itself, not the coroutine just launched in
                    // it.
                    this@launchJobAndHandleNetworkException.storageOperationBlock(customScope)
                } catch (networkException: IOException) {
                    if (!handleSilently) {
                        // Reported from a child coroutine, so the returned job completes only
                        // after the super machine has processed the failure; exceptions other than
                        // these two are not caught here.
                        launch { superMachine.process(NetworkFailure(operationId)) }
                    }
                } catch (serverException: ServerResponseException) {
                    if (!handleSilently) {
                        launch { superMachine.process(ServerFailure(operationId)) }
                    }
                }
            }
        } else {
            // The default path goes through `launchInSubMachineScope`, so uncaught exceptions
            // reach the super machine's handler.
            launchInSubMachineScope {
                try {
                    this@launchJobAndHandleNetworkException.storageOperationBlock(this)
                } catch (networkException: IOException) {
                    if (!handleSilently) {
                        launch { superMachine.process(NetworkFailure(operationId)) }
                    }
                } catch (serverException: ServerResponseException) {
                    if (!handleSilently) {
                        launch { superMachine.process(ServerFailure(operationId)) }
                    }
                }
            }
        }
        return launchInSuppliedScopeAndHandleNetworkException
    }

    /**
     * Similar to launchJobAndHandleNetworkException, but supports UseCases
     */
    suspend inline fun <reified SubMachineType : SubMachine<SUBSTATE>> SubMachineType.launchUseCaseAndHandleExceptions(
        operationId: UInt? = null,
        noinline failureHandlerBlock: suspend (UseCaseUnionException) -> Unit,
        noinline useCaseExecutionBlock: suspend SubMachineType.() -> Unit
    ): Job {
        val useCaseJob = launchInSubMachineScope {
            // Passes the execution block, this submachine, the failure handler and the operation
            // id on to `runUseCaseJob`.
            runUseCaseJob({ this@launchUseCaseAndHandleExceptions.useCaseExecutionBlock() }, this@launchUseCaseAndHandleExceptions, failureHandlerBlock, operationId)
        }
        // `cause` is null on normal completion; only a `UseCaseUnionException` that ended the job
        // triggers the failure handler.
        useCaseJob.invokeOnCompletion { cause ->
            // Failure handler is suspending, so it runs in its own job
            if (cause is UseCaseUnionException) {
                launchInSubMachineScope { failureHandlerBlock(cause) }
            }
        }
        return useCaseJob
    }

    fun launchInSubMachineScope(
        context: CoroutineContext = EmptyCoroutineContext,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        // `context` is added last, so any element it carries (including its own exception handler)
        // overrides the default handler.
        return submachineScope.launch(superMachine.stateMachineExceptionUncaughtExceptionHandler + context, block = block)
    }

    fun extractFromParentState(parentState: SuperState): SUBSTATE {
        // The cast is not checked against the concrete type at runtime, because `SUBSTATE` is
        // erased.
        return parentState.submachineStates[submachineStateIdentifier] as SUBSTATE
    }

    fun mapIntoParentState(parentState: SuperState, substate: SUBSTATE): SuperState {
        // Copies the map so the incoming super state is left unmodified.
        val modifiedMap = parentState.submachineStates.toMutableMap()
        modifiedMap[submachineStateIdentifier] = substate
        // For example, with entries `{A: a1, B: b1}` and identifier `B`, passing `b2` yields a new
        // super state with `{A: a1, B: b2}`.
        return parentState.copy(submachineStates = modifiedMap)
    }

    /**
     * Provide serializers module for submachine state
     */
    open fun provideStateSerializersModule(): SerializersModule = SerializersModule { }
    abstract val listeningForActionTypes: List<KClass<*>>

    /**
     * Returns the new substate, which `process` writes back under this submachine's key.
     */
    abstract suspend fun handleAction(superstate: SuperState, substate: SUBSTATE, action: Action): SUBSTATE
    open fun stateMachineReady(initialState: SuperState) {}
    abstract fun askToDestroy(currentState: SuperState): List<Excuse>
    open fun prepareInitialState(suppliedInitialState: SUBSTATE) = suppliedInitialState

    /**
     * A non-null result means the action was fully handled here and `handleAction` is skipped.
     */
    fun handleCommonAction(substate: SUBSTATE, action: Action): SUBSTATE? {

        when (action) {
            is NetworkFailure -> {
                // A failure action carries a processed flag, so once one submachine has claimed
                // it, the other submachines receiving the same action leave their substates
                // unchanged.
                if (action.processed) {
                    return substate
                }
                // Substates without operations are returned unchanged, and the action stays
                // unprocessed for other submachines.
                val networkFailureHandledSubstate = if (substate !is HasOperations<*, *>) {
                    substate
                } else {
                    val operations = if (action.operationId != null) {
                        // An id that is not running here is left unclaimed, so the submachine that
                        // owns the operation can still complete it as failed.
                        if (substate.operations.runningOperationsMap[action.operationId] != null) {
                            substate.operations.completeOperation(
                                operationId = action.operationId!!,
                                status = OperationStatus.FAILURE,
                                message = EvriNorStrings.commonExceptionStrings.checkNetwork
                            )

                        } else {
                            return substate
                        }
                    } else {
                        // A failure with no operation id goes to the first operations-holding
                        // substate that sees it, as a notification expiring five seconds after
                        // now.
                        substate.operations.addAdHocNotification(
                            EvriNorStrings.commonExceptionStrings.checkNetwork,
                            Clock.System.now().plus(5.seconds)
                        )
                    }
                    // Marked before returning so no later submachine reports the same failure
                    // twice.
                    action.markAsProcessed()
                    substate.updateOperations(operations)

                }
                // `updateOperations` is not typed as `SUBSTATE`, hence the unchecked cast back.
                @Suppress("UNCHECKED_CAST")
                return networkFailureHandledSubstate as SUBSTATE
            }

            is ServerFailure -> {
                if (action.processed) {
                    return substate
                }
                // Same claiming rules as the network branch, only with the server-failure message.
                val serverFailureHandledSubstate = if (substate !is HasOperations<*, *>) {
                    substate
                } else {
                    val operations = if (action.operationId != null) {
                        if (substate.operations.runningOperationsMap[action.operationId] != null) {
                            substate.operations.completeOperation(
                                operationId = action.operationId!!,
                                status = OperationStatus.FAILURE,
                                message = EvriNorStrings.commonExceptionStrings.serverFailure
                            )

                        } else {
                            return substate
                        }
                    } else {
                        substate.operations.addAdHocNotification(
                            EvriNorStrings.commonExceptionStrings.serverFailure,
                            Clock.System.now().plus(5.seconds)
                        )
                    }
                    action.markAsProcessed()
                    substate.updateOperations(operations)

                }
                @Suppress("UNCHECKED_CAST")
                return serverFailureHandledSubstate as SUBSTATE
            }

            is OperationAction -> {
                // An exhaustive `when` used as an expression, so each new `OperationAction`
                // subtype needs a branch here.
                val operationId = when (action) {
                    is CancelOperation -> action.operationId
                    is PauseOperation -> action.operationId
                    is ResumeOperation -> action.operationId
                }
                // Only the submachine running the operation goes on to handleAction with it; the
                // others leave their substate unchanged.
                if (substate !is HasOperations<*, *> || substate.operations.runningOperationsMap[operationId] == null) {
                    return substate
                }
            }

            else -> {
                /*Do nothing*/
            }
        }
        // Null means the action is not a common one, or an operation action for this submachine,
        // and falls through to handleAction.
        return null
    }

    /**
     * The same `superstate` is given to `handleAction` for reading, but only this submachine's
     * entry changes in the returned state.
     */
    suspend fun process(superstate: SuperState, action: Action): SuperState {
        val substate = extractFromParentState(superstate)
        val commonActionHandledResult = handleCommonAction(substate, action)
        if (commonActionHandledResult != null) {
            return mapIntoParentState(superstate, commonActionHandledResult)
        }
        val stateUnderConstruction: SUBSTATE = handleAction(superstate, substate, action)
        return mapIntoParentState(superstate, stateUnderConstruction)
    }

    internal fun registered(): SUBSTATE {
        // Must be called before the initial state is used, since it triggers the lazy preparation.
        submachineStatus = SubMachineStatus.RUNNING
        return preparedInitialState
    }

    internal fun removed() {
        submachineStatus = SubMachineStatus.REMOVED
        // Stops jobs started through `launchInSubMachineScope` or the default path above; anything
        // launched later in this scope is cancelled at once.
        submachineScope.cancel()
    }

}
