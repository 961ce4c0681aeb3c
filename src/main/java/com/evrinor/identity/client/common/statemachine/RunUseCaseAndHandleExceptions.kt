package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SubMachine
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs the use case and routes a thrown exception union to the failure handler
 * and to actions on the super machine. Exceptions outside the union are rethrown.
 */
suspend fun CoroutineScope.runUseCaseAndHandleExceptions(
    useCaseExecutionBlock: suspend (subMachine: SubMachine<*>) -> Unit,
    subMachine: SubMachine<*>,
    failureHandlerBlock: suspend (exception: UseCaseUnionException) -> Unit,
    operationId: UInt
) {
    try {
        useCaseExecutionBlock(subMachine)
    } catch (exception: UseCaseUnionException) {
        /**
         * We expect Exception union on every call.
         */
        /**
         * ORDER OF EXCEPTION MATTERS
         * 1. UseCaseException
         * 2. CommonClientException
         * 3. CommonServerException
         *
         * Assume server exception only if non of the first two are set
         */

        subMachine.logger.debug("UseCaseException")
        // The use case exception takes precedence; the client and server fields are consulted only
        // when it is null, so one union reaches the failure handler once.
        exception.useCaseException?.let { useCaseException ->
            subMachine.logger.debug("LUCAHE - Use case exception $useCaseException")
            failureHandlerBlock(exception)
        } ?: kotlin.run {
            // Client exceptions other than NetworkException go straight to the failure handler;
            // the server field is not checked when a client exception is set.
            exception.commonClientException?.let { commonClientException ->
                subMachine.logger.debug("LUCAHE - Common client exception $commonClientException")
                when (commonClientException) {

                    // region NetworkException
                    is CommonClientException.NetworkException -> {
                        // The network handler runs in its own child coroutine, so the failure
                        // handler below is called without waiting for it.
                        launch { networkExceptionHandler(subMachine, operationId) }
                        failureHandlerBlock(exception)
                    }
                    // endregion
                    else -> failureHandlerBlock(exception)
                }
            } ?: kotlin.run {
                // Reached only when neither the use case nor the client exception is set.
                exception.commonServerException?.let { commonServerException ->
                    subMachine.logger.debug("LUCAHE - Common server exception $commonServerException")
                    // The when is exhaustive over the server exception subtypes, so a new subtype
                    // will not compile until it gets a branch here.
                    when (commonServerException) {
                        /**
                         * Kotlin compiler should understand that this list is covering every case
                         */
                        // region AuthorizationException
                        is CommonServerException.AuthorizationException -> {
                            TODO()
                        }
                        // endregion
                        // region DeviceRemovedBannedOrNeverExisted
                        is CommonServerException.DeviceRemovedBannedOrNeverExisted -> {
                            subMachine.logger.debug("Device removed or banned received! Resetting device!")
                            // Super machine actions are launched rather than awaited, so the
                            // failure handler runs before the super machine processes them.
                            launch { subMachine.superMachine.process(ResetDevice) }
                        }
                        // endregion
                        // region DeviceValidationFailed
                        is CommonServerException.DeviceValidationFailed -> TODO()
                        // endregion
                        // region GeneralServerException
                        is CommonServerException.GeneralServerException -> {
                            subMachine.logger.debug("General server exception")
                            launch { subMachine.superMachine.process(ServerFailure(operationId = operationId)) }
                        }
                        // endregion
                        // region InvalidRequestException
                        is CommonServerException.InvalidRequestException -> TODO()
                        // endregion
                        // region ServerNotReadyYet
                        is CommonServerException.ServerNotReadyYet -> {
                            subMachine.logger.error("Server was not ready")
                        }
                        // endregion
                        // region ServerThrottling
                        is CommonServerException.ServerThrottling -> {
                            launch { subMachine.superMachine.process(ShowAdHocMessage("Servers are busy")) }
                        }

                        // endregion
                    }
                    // Every server exception that returns from its branch reaches the failure
                    // handler, after any launched action has been scheduled.
                    failureHandlerBlock(exception)
                } ?: run {
                    // A union with all three fields null has no route, and this exception is not
                    // caught by the sibling catch blocks.
                    throw RuntimeException("Unexpected!")
                }
            }
        }
    } catch (exception: EvriNorSerializationException) {
        // Serialization failures go only to the super machine; the failure handler is not called.
        launch { subMachine.superMachine.process(SerializationFailure) }

    } catch (exception: CancellationException) {
        // Cancellation is logged and swallowed here, so it does not propagate to the caller.
        subMachine.logger.debug("CancellationException")

    } catch (exception: Exception) {
        subMachine.logger.debug("Unhandled exception in launchUseCaseAndHandleExceptions: $exception")
        subMachine.logger.warn("LAUNCH AND HANDLE EXPECTS EXCEPTION UNION, check if use case is throwing something different")
        exception.printStackTrace()
        subMachine.logger.warn("Stack trace end")
        // Anything outside the union is logged and rethrown to the caller unchanged.
        throw exception
    }
}

/**
 * Handles a network failure reported by the use case.
 */
private suspend fun CoroutineScope.networkExceptionHandler(
    subMachine: SubMachine<*>,
    operationId: UInt
) {
    subMachine.processNetworkFailure(operationId)
}
