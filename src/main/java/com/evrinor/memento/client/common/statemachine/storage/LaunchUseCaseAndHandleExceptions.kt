/*
 * Runs a sub-machine's use case in a coroutine and turns what it throws into super-machine events
 * and failure-handler calls. A UseCaseUnionException is inspected field by field (use-case, then
 * common client, then common server exception), and the first field that is set decides the path.
 * Network, general server, throttling and device-removal cases also post an event to superMachine
 * in a child coroutine, while the failure handler receives the whole union. Serialization errors
 * become a SerializationFailure event, cancellation is only logged, and any other exception is
 * logged with its stack trace and rethrown.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.NetworkFailure
import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SubMachine
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * operationId is only forwarded into NetworkFailure and ServerFailure events and may be null.
 */
public fun SubMachine<*>.launchUseCaseAndHandleExceptions(
    useCaseExecutionBlock: suspend SubMachine<*>.() -> Unit,
    failureHandlerBlock: suspend (UseCaseUnionException) -> Unit,
    operationId: UInt?
) {
    launchInSubMachineScope {
        try {
            useCaseExecutionBlock(this@launchUseCaseAndHandleExceptions)
        } catch (exception: UseCaseUnionException) {
            logger.debug("UseCaseException")
            // Each let block ends in a Unit-returning call, so its result is non-null and the
            // elvis chain stops at the first field that is set; only when all three are null does
            // the final throw run.
            exception.useCaseException?.let { useCaseException ->
                logger.debug("LUCAHE - Use case exception $useCaseException")
                failureHandlerBlock.invoke(exception)
            } ?: exception.commonClientException?.let { commonClientException ->
                logger.debug("LUCAHE - Common client exception $commonClientException")
                when (commonClientException) {
                    is CommonClientException.NetworkException -> {
                        // The event is processed in a child coroutine, so the failure handler
                        // below runs without waiting for the super machine.
                        this.launch {
                            superMachine.process(NetworkFailure(operationId))
                        }
                        failureHandlerBlock.invoke(exception)
                    }
                    else -> failureHandlerBlock.invoke(exception)
                }
            }
                ?: exception.commonServerException?.let { commonServerException ->
                    logger.debug("LUCAHE - Common server exception $commonServerException")
                    when (commonServerException) {
                        is CommonServerException.AuthorizationException -> {
                            TODO()
                        }
                        is CommonServerException.DeviceRemovedBannedOrNeverExisted -> {
                            logger.debug("Device removed or banned received! Resetting device!")
                            // Unlike the client network case, this event is sent and the handler
                            // is still called afterwards, after the when completes.
                            this.launch {
                                superMachine.process(ResetDevice)
                            }
                        }
                        is CommonServerException.DeviceValidationFailed -> {
                            TODO()
                        }
                        is CommonServerException.GeneralServerException -> {
                            logger.debug("General server exception")
                            this.launch {
                                superMachine.process(ServerFailure(operationId))
                            }
                        }
                        is CommonServerException.InvalidRequestException -> {
                            TODO()
                        }
                        is CommonServerException.ServerNotReadyYet -> {
                            logger.error("Server was not ready")
                        }
                        is CommonServerException.ServerThrottling -> {
                            this.launch {
                                superMachine.process(
                                    ShowAdHocMessage("Servers are busy")
                                )
                            }
                        }
                        else -> {

                        }
                    }
                    // Every server case that completes normally, including those that only log or
                    // do nothing, reaches the failure handler.
                    failureHandlerBlock.invoke(exception)
                }
                ?: throw RuntimeException("Unexpected!")//None of the wrapped exceptions is set


        } catch (exception: EvriNorSerializationException) {
            this.launch {
                superMachine.process(SerializationFailure)
            }
        } catch (exception: CancellationException) {
            // Cancellation is caught before the generic Exception branch, so it is logged here and
            // not rethrown.
            logger.debug("CancellationException")
            //NOOP
        } catch (exception: Exception) {
            logger.debug("Unhandled exception in launchUseCaseAndHandleExceptions: $exception")
            logger.warn("LAUNCH AND HANDLE EXPECTS EXCEPTION UNION, check if use case is throwing something different")
            exception.printStackTrace()
            logger.warn("Stack trace end")
            // Rethrowing lets the exception propagate out of the launched coroutine instead of
            // ending here.
            throw exception
        }
    }
}
