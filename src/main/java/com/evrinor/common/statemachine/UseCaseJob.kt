/*
 * Runs a use case block against a sub machine and routes whatever it throws. For a
 * UseCaseUnionException, the first non-null field, checked as use case, then client, then server,
 * picks the path. A use case exception goes straight to the failure handler. Client and server
 * exceptions may first launch a notice coroutine that reports up to the super machine, then reach
 * the handler. Serialization failures only post a notice, cancellation is logged and swallowed,
 * and any other exception is logged and rethrown.
 */
package com.evrinor.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UseCaseUnionException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@PublishedApi
internal suspend fun CoroutineScope.runUseCaseJob(
    useCaseExecutionBlock: suspend (subMachine: SubMachine<*>) -> Unit,
    machine: SubMachine<*>,
    failureHandlerBlock: suspend (UseCaseUnionException) -> Unit,
    operationId: UInt?) {

    try {
        // The block receives the same machine whose logger and super machine handle its failures
        // below.
        useCaseExecutionBlock(machine)
    }
    catch (useCaseUnionException: UseCaseUnionException) {
        machine.logger.debug("UseCaseException")
        val useCaseException = useCaseUnionException.useCaseException
        val commonClientException = useCaseUnionException.commonClientException
        val commonServerException = useCaseUnionException.commonServerException
        if (useCaseException != null) {
            machine.logger.debug("LUCAHE - Use case exception ${useCaseException}")
            failureHandlerBlock(useCaseUnionException)
        }
        else if (commonClientException != null) {
            machine.logger.debug("LUCAHE - Common client exception ${commonClientException}")
            // Only NetworkException posts a notice first. Every client exception reaches the
            // failure handler.
            when (commonClientException) {
                is CommonClientException.NetworkException -> {
                    // launch runs the notice in a child coroutine of this scope, so the failure
                    // handler below runs without waiting for the notice to reach the super
                    // machine.
                    launch {
                        networkFailureNotice(machine, operationId)
                    }
                    failureHandlerBlock(useCaseUnionException)
                }
                else -> failureHandlerBlock(useCaseUnionException)
            }
        } else if (commonServerException != null) {
            machine.logger.debug("LUCAHE - Common server exception ${commonServerException}")
            when (commonServerException) {
                is CommonServerException.AuthorizationException -> TODO()
                is CommonServerException.DeviceRemovedBannedOrNeverExisted -> {
                    machine.logger.debug("Device removed or banned received! Resetting device!")
                    // A removed or banned device posts a reset notice; the failure handler after
                    // this when still runs.
                    launch {
                        deviceResetNotice(machine)
                    }
                }
                is CommonServerException.DeviceValidationFailed -> {
                    TODO()
                }
                is CommonServerException.GeneralServerException -> {
                    machine.logger.debug("General server exception")
                    launch {
                        generalServerFailureNotice(machine, operationId)
                    }
                }
                is CommonServerException.InvalidRequestException -> {
                    TODO()
                }
                is CommonServerException.ServerNotReadyYet -> {
                    machine.logger.error("Server was not ready")
                }

                is CommonServerException.ServerThrottling -> {
                    launch { serversBusyNotice(machine) }
                }
                else -> {
                    //This is fine, can be many other exceptions
                }
            }
            // Each server branch that completes normally ends here, so the failure handler runs
            // after any notice has been launched.
            failureHandlerBlock(useCaseUnionException)
        } else {
            // Reached only when the use case, client and server fields are all null.
            throw RuntimeException("Unexpected!")
        }
    }
    catch(serializationException: EvriNorSerializationException) {
        // The failure handler is not called for serialization failures; only the super machine is
        // told.
        launch {
            serializationFailureNotice(machine)
        }
    }
    catch (cancellationException: CancellationException) {
        //We have been cancelled, ok to ignore
        machine.logger.debug("CancellationException")
    }
    catch(exception: Exception) {
        machine.logger.debug("Unhandled exception in launchUseCaseAndHandleExceptions: ${exception}")
        machine.logger.warn("LAUNCH AND HANDLE EXPECTS EXCEPTION UNION, check if use case is throwing something different")
        exception.printStackTrace()
        machine.logger.warn("Stack trace end")
        // Exceptions outside the expected types propagate to the caller after logging.
        throw exception
    }
}
