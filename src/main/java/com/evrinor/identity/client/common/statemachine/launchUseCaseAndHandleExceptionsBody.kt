/*
 * Runs a use case block inside a coroutine scope and turns whatever it throws into machine events
 * and failure-handler calls. A UseCaseUnionException is dispatched by which of its use case,
 * client or server fields is set. Some branches launch follow-up processing on the sub machine in
 * the same scope, while the failure handler is called directly. Serialization failures launch
 * serialization processing, cancellations are logged and swallowed, and any other exception is
 * logged and rethrown.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UseCaseException
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.SubMachine
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.launchUseCaseAndHandleExceptionsBody(
    useCaseExecutionBlock: suspend (machine: SubMachine<*>) -> Any,
    machine: SubMachine<*>,
    failureHandlerBlock: suspend (UseCaseUnionException) -> Unit,
    operationId: UInt
) {
    try {
        // The block's return value is discarded; on success the function simply returns.
        useCaseExecutionBlock(machine)
    } catch (exception: UseCaseUnionException) {
        handleUseCaseUnionException(exception, machine, failureHandlerBlock, operationId, this)
    } catch (e: EvriNorSerializationException) {
        launch {
            machine.processSerializationFailure()
        }
    } catch (e: CancellationException) {
        // Caught before the generic Exception clause, so a cancellation is swallowed here instead
        // of being rethrown by that clause.
        machine.logger.debug("CancellationException")
    } catch (exception: Exception) {
        machine.logger.debug("Unhandled exception in launchUseCaseAndHandleExceptions: $exception")
        machine.logger.warn("LAUNCH AND HANDLE EXPECTS EXCEPTION UNION, check if use case is throwing something different")
        exception.printStackTrace()
        machine.logger.warn("Stack trace end")
        // Rethrown after logging, so unexpected exception types still reach the caller's scope.
        throw exception
    }
}

private suspend fun handleUseCaseUnionException(
    exception: UseCaseUnionException,
    machine: SubMachine<*>,
    failureHandlerBlock: suspend (UseCaseUnionException) -> Unit,
    operationId: UInt,
    coroutineScope: CoroutineScope,
) {
    machine.logger.debug("UseCaseException")
    // Fields are checked in this order, so if several are set, the use case exception wins, then
    // the client one.
    when {
        exception.useCaseException != null -> {
            val useCaseException = exception.useCaseException as UseCaseException
            machine.logger.debug("LUCAHE - Use case exception $useCaseException")
            failureHandlerBlock(exception)
        }
        exception.commonClientException != null -> {
            val clientException = exception.commonClientException
            machine.logger.debug("LUCAHE - Common client exception $clientException")
            // Only network failures are reported further; every client exception reaches the
            // failure handler
            if (clientException is CommonClientException.NetworkException) {
                // Launched, not awaited: the failure handler below is called without waiting for
                // the network failure processing.
                coroutineScope.launch {
                    machine.processNetworkFailure(operationId)
                }
                failureHandlerBlock(exception)
            } else {
                failureHandlerBlock(exception)
            }
        }
        else -> {
            // If none of the three fields is set, this throws instead of calling the failure
            // handler.
            val serverException = exception.commonServerException ?: throw RuntimeException("Unexpected!")
            machine.logger.debug("LUCAHE - Common server exception $serverException")
            when (serverException) {
                is CommonServerException.AuthorizationException -> {
                    // NotImplementedError propagates out of this function, so for this case and
                    // the other two throwing cases the failure handler is not called.
                    throw NotImplementedError()
                }
                is CommonServerException.DeviceRemovedBannedOrNeverExisted -> {
                    machine.logger.debug("Device removed or banned received! Resetting device!")
                    coroutineScope.launch { machine.processResetDevice() }
                }
                is CommonServerException.DeviceValidationFailed -> {
                    throw NotImplementedError()
                }
                is CommonServerException.GeneralServerException -> {
                    machine.logger.debug("General server exception")
                    coroutineScope.launch { machine.processServerFailure(operationId) }
                }
                is CommonServerException.InvalidRequestException -> {
                    throw NotImplementedError()
                }
                is CommonServerException.ServerNotReadyYet -> {
                    // Only logged; it still reaches the failure handler below.
                    machine.logger.error("Server was not ready")
                }
                is CommonServerException.ServerThrottling -> {
                    coroutineScope.launch {
                        machine.processBusyMessage()
                    }
                }
            }
            // Reached by every server case that does not throw, after any launch above has been
            // started.
            failureHandlerBlock(exception)
        }
    }
}
