/*
 * Launches a use case in the sub-machine's scope and turns whatever it throws into state-machine
 * reactions. A UseCaseUnionException is sorted by which of its three fields is set. Use-case
 * errors go straight to failureHandlerBlock. Network client errors also start network recovery for
 * operationId. Server errors start a device reset, server-failure or busy handling by kind before
 * the handler runs. Serialization errors send SerializationFailure to the super machine,
 * cancellations are only logged, and anything else is logged with its stack trace and rethrown.
 * Recovery steps run in separately launched coroutines, so the failure handler does not wait for
 * them.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.SubMachine

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

/**
 * Both blocks are noinline because they are used inside the launched lambda rather than called
 * inline. operationId may be null and is only passed on to the network and server failure steps.
 */
internal inline fun <T : SubMachine<*>> T.launchUseCaseAndHandleExceptions(
    noinline useCaseExecutionBlock: suspend T.()->Unit,
    noinline failureHandlerBlock: suspend (UseCaseUnionException)->Unit,
    operationId: UInt?
) = launchInSubMachineScope {
    try {
        useCaseExecutionBlock(this@launchUseCaseAndHandleExceptions)
    }
    catch (useCaseUnionException: UseCaseUnionException) {
        logger.debug("UseCaseException")
        // The checks run in order: if more than one field were set, useCaseException wins, then
        // the client exception, then the server one. If none is set, the code throws.
        when {
            null != useCaseUnionException.useCaseException -> {
                logger.debug("LUCAHE - Use case exception ${useCaseUnionException.useCaseException}")
                failureHandlerBlock(useCaseUnionException)
            }
            null != useCaseUnionException.commonClientException -> {
                logger.debug("LUCAHE - Common client exception ${useCaseUnionException.commonClientException}")
                when (useCaseUnionException.commonClientException) {
                    is CommonClientException.NetworkException -> {
                        // Only NetworkException gets network recovery; any other client exception
                        // goes straight to the failure handler.
                        launch {
                            processNetworkFailure(operationId)
                        }
                        // The handler is called at once and does not wait for the recovery
                        // coroutine started above.
                        failureHandlerBlock(useCaseUnionException)
                    }
                    else -> failureHandlerBlock(useCaseUnionException)
                }
            }
            null != useCaseUnionException.commonServerException -> {
                logger.debug("LUCAHE - Common server exception ${useCaseUnionException.commonServerException}")
                when (useCaseUnionException.commonServerException) {
                    is CommonServerException.AuthorizationException -> TODO()
                    is CommonServerException.DeviceRemovedBannedOrNeverExisted -> {
                        logger.debug("Device removed or banned received! Resetting device!")
                        launch {
                            processResetDevice()
                        }
                    }
                    is CommonServerException.DeviceValidationFailed -> TODO()
                    is CommonServerException.GeneralServerException -> {
                        logger.debug("General server exception")
                        launch {
                            processServerFailure(operationId)
                        }
                    }
                    is CommonServerException.InvalidRequestException -> TODO()
                    is CommonServerException.ServerNotReadyYet -> {
                        // ServerNotReadyYet is only logged; no recovery step is started before the
                        // handler runs.
                        logger.error("Server was not ready")
                    }
                    is CommonServerException.ServerThrottling -> {
                        launch {
                            processBusyMessage()
                        }
                    }
                }
                // Runs after each server branch that completes, including a device reset, so the
                // caller's handler also sees that case.
                failureHandlerBlock(useCaseUnionException)
            }
            else -> {
                //This should be impossible
                throw RuntimeException("Unexpected!")
            }
        }


    }
    catch (evriNorSerializationException: EvriNorSerializationException) {
        // Serialization failures never reach failureHandlerBlock; only the super machine is told,
        // in a separate coroutine.
        launch {
            superMachine.process(SerializationFailure)
        }
    }
    catch (cancellationException: CancellationException) {
        // The exception is swallowed after logging, so it reaches neither the failure handler nor
        // the generic branch below. This catch must stay above the Exception catch, which would
        // otherwise match it first.
        logger.debug("CancellationException")
    }
    catch (exception: Exception) {
        logger.debug("Unhandled exception in launchUseCaseAndHandleExceptions: $exception")
        logger.warn("LAUNCH AND HANDLE EXPECTS EXCEPTION UNION, check if use case is throwing something different")
        exception.printStackTrace()
        logger.warn("Stack trace end")
        // Rethrown after logging, so the failure reaches the enclosing coroutine's exception
        // handling instead of being dropped.
        throw exception
    }

}
