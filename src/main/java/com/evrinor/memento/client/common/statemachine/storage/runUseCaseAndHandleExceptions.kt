/*
 * Runs a use case block against a sub machine and turns what it throws into state machine events
 * and failure handler calls. A UseCaseUnionException is sorted by the first non-null field,
 * checked in the order use case, common client, common server. Follow-up events are started with
 * launch in the receiving scope, so they run as separate coroutines and the failure handler does
 * not wait for them. Serialization exceptions only launch an action, cancellation is logged, and
 * any other Exception is logged and rethrown.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.SubMachine
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Idea is to remove error processing from inside of UseCase invocation and into here.
 */
internal suspend fun CoroutineScope.runUseCaseAndHandleExceptions(useCaseExecutionBlock: suspend (subMachine: SubMachine<*>)  -> Unit,
                                            machine: SubMachine<*>,
                                            failureHandlerBlock: suspend (exception: UseCaseUnionException) -> Unit,
                                            operationId: UInt) {
    try {
        useCaseExecutionBlock(machine)
    } catch (useCaseException: UseCaseUnionException) {
        machine.logger.debug("UseCaseException")
        when {
            // Checked first, so a union that also carries a client or server exception goes
            // straight to the handler with no event launched.
            useCaseException.useCaseException != null -> {
                machine.logger.debug("LUCAHE - Use case exception " + useCaseException.useCaseException)
                failureHandlerBlock(useCaseException)
            }
            useCaseException.commonClientException != null -> {
                val clientException = useCaseException.commonClientException
                machine.logger.debug("LUCAHE - Common client exception " + clientException)
                // Only network failures are forwarded, every client exception reaches the failure
                // handler
                when (clientException) {
                    is CommonClientException.NetworkException -> {
                        // Not awaited, so the handler call below does not wait for the super
                        // machine to process NetworkFailure.
                        launch { processNetworkFailure(machine, operationId) }
                        failureHandlerBlock(useCaseException)
                    }
                    else -> failureHandlerBlock(useCaseException)

                }
            }
            useCaseException.commonServerException != null -> {
                val serverException = useCaseException.commonServerException
                machine.logger.debug("LUCAHE - Common server exception " + serverException)

                when (serverException) {
                    is CommonServerException.DeviceValidationFailed -> TODO()
                    is CommonServerException.DeviceRemovedBannedOrNeverExisted -> {
                        machine.logger.debug("Device removed or banned received! Resetting device!")
                        // Only logs and launches the reset event here; the handler call after this
                        // when still runs.
                        launch { processResetDevice(machine) }
                    }
                    is CommonServerException.AuthorizationException -> TODO()
                    is CommonServerException.InvalidRequestException -> TODO()
                    is CommonServerException.ServerNotReadyYet -> {
                        machine.logger.error("Server was not ready")
                    }
                    is CommonServerException.ServerThrottling -> launch { BusyMessageAction(machine)() }
                    is CommonServerException.GeneralServerException -> {
                        machine.logger.debug("General server exception")
                        launch { processServerFailure(machine, operationId) }
                    }
                }
                // Forward server exceptions to the failure handler
                failureHandlerBlock(useCaseException)
            }
            else -> {
                // Thrown from inside a catch clause, so the later Exception clause does not catch
                // it and it reaches the caller.
                throw RuntimeException("Unexpected!")
            }
        }
    } catch ( exception : EvriNorSerializationException ) {
        // The failure handler is not called for serialization failures; only the launched action
        // reacts.
        launch { SerializationFailureAction(machine)() }
    } catch (exception: CancellationException) {
        // Cancellation is logged and not rethrown, so the function returns normally.
        machine.logger.debug("CancellationException")
    } catch (exception : Exception) {
        machine.logger.debug("Unhandled exception in launchUseCaseAndHandleExceptions: $exception")
        machine.logger.warn("LAUNCH AND HANDLE EXPECTS EXCEPTION UNION, check if use case is throwing something different")
        exception.printStackTrace()
        machine.logger.warn("Stack trace end")
        // Rethrown after logging, so exceptions outside the expected union still propagate to the
        // caller.
        throw exception
    }
}
