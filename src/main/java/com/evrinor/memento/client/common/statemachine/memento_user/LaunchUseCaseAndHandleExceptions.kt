/*
 * Runs a sub-machine's use case and turns what it throws into state machine events plus a failure
 * handler call. A UseCaseUnionException is sorted by its first set member: use case, then common
 * client, then common server. Any event that member needs is started in a new coroutine, and the
 * handler then receives the whole union. Serialization errors only send an event, cancellation is
 * only logged, and any other Exception is logged and rethrown. The CoroutineScope variant reports
 * through the handle helpers in this package, while the inline SubMachine variant does the same
 * work inside launchInSubMachineScope.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.ServerFailure
import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SubMachine
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The use case runs directly in the calling coroutine; only the failure reports are launched, on
 * this receiver scope. operationId may be null and is passed unchanged to the network and server
 * failure reports.
 */
suspend fun CoroutineScope.launchUseCaseAndHandleExceptions(
    machine: SubMachine<*>,
    useCaseExecutionBlock: suspend (SubMachine<*>) -> Unit,
    failureHandlerBlock: suspend (UseCaseUnionException) -> Unit,
    operationId: UInt?
) {
    try {
        useCaseExecutionBlock(machine)
    } catch (exceptionUnion: UseCaseUnionException) {
        machine.logger.debug("UseCaseException")

        val useCaseException = exceptionUnion.useCaseException
        val commonClientException = exceptionUnion.commonClientException
        val commonServerException = exceptionUnion.commonServerException

        // The first non-null member wins: a union holding both a use case and a client exception
        // is handled only as a use case exception, and one holding none throws RuntimeException.
        when {
            useCaseException != null -> {
                machine.logger.debug("LUCAHE - Use case exception $useCaseException")
                failureHandlerBlock(exceptionUnion)
            }
            commonClientException != null -> {
                machine.logger.debug("LUCAHE - Common client exception $commonClientException")
                // Only network failures are forwarded; every client exception reaches the failure
                // handler
                when (commonClientException) {
                    is CommonClientException.NetworkException -> {
                        // Launched on the receiver scope, so failureHandlerBlock below runs
                        // without waiting for the NetworkFailure event to be processed.
                        this.launch {
                            handleNetworkFailure(
                                machine = machine,
                                operationId = operationId
                            )
                        }
                        failureHandlerBlock(exceptionUnion)
                    }
                    else -> failureHandlerBlock(exceptionUnion)
                }
            }
            commonServerException != null -> {
                machine.logger.debug("LUCAHE - Common server exception $commonServerException")
                when (commonServerException) {
                    is CommonServerException.AuthorizationException -> TODO()
                    is CommonServerException.DeviceRemovedBannedOrNeverExisted -> {
                        machine.logger.debug("Device removed or banned received! Resetting device!")
                        this.launch {
                            handleDeviceRemoved(machine)
                        }
                    }
                    is CommonServerException.DeviceValidationFailed -> TODO()
                    is CommonServerException.GeneralServerException -> {
                        machine.logger.debug("General server exception")
                        this.launch {
                            handleServerFailure(machine = machine, operationId = operationId)
                        }

                    }
                    is CommonServerException.InvalidRequestException -> TODO()
                    is CommonServerException.ServerNotReadyYet -> {
                        // ServerNotReadyYet only logs; like the other cases that do not throw, it
                        // still reaches failureHandlerBlock below.
                        machine.logger.error("Server was not ready")
                    }
                    is CommonServerException.ServerThrottling -> {
                        this.launch {
                            handleServersBusy(machine)
                        }
                    }
                }
                // Example: a union holding ServerThrottling starts the "Servers are busy" message
                // in a new coroutine and then calls the failure handler with that same union.
                failureHandlerBlock(exceptionUnion)

            }
            else -> {
                // Thrown from inside a catch clause, so the later catch clauses do not see it and
                // it reaches the caller.
                throw RuntimeException("Unexpected!")
            }
        }
    } catch (exception: EvriNorSerializationException) {
        // Serialization errors are only reported as an event; failureHandlerBlock is not called
        // for them.
        this.launch {
            handleSerializationFailure(machine)
        }
    } catch (exception: CancellationException) {
        // The CancellationException is logged and not rethrown, so the call returns normally.
        machine.logger.debug("CancellationException")
    } catch (exception: Exception) {
        machine.logger.debug("Unhandled exception in launchUseCaseAndHandleExceptions: $exception")
        machine.logger.warn("LAUNCH AND HANDLE EXPECTS EXCEPTION UNION, check if use case is throwing something different")
        exception.printStackTrace()
        machine.logger.warn("Stack trace end")
        // Rethrown after logging, so any non-union exception from the use case still reaches the
        // caller.
        throw exception
    }


}

/**
 * Launches a use case and provides a failure handler block that will execute in case of failure
 */
suspend inline fun SubMachine<*>.launchUseCaseAndHandleExceptions(
    crossinline useCaseExecutionBlock: suspend (SubMachine<*>) -> Any?,
    crossinline failureHandlerBlock: suspend (UseCaseUnionException) -> Unit,
    operationId: UInt
) {

    // crossinline is needed because both blocks are called inside the lambda passed to
    // launchInSubMachineScope, where a non-local return is not allowed. The use case's return
    // value is ignored, and operationId is non-null here.
    launchInSubMachineScope {

        try {
            useCaseExecutionBlock(this@launchUseCaseAndHandleExceptions)
        } catch (exception: UseCaseUnionException) {
            logger.debug("UseCaseException")
            // Exactly one of the union's members is expected to be set
            exception.useCaseException?.let {
                logger.debug("LUCAHE - Use case exception $it")
                // let yields the Unit returned by failureHandlerBlock, which is non-null, so the
                // elvis chain stops. If all three members are null, the chain ends in
                // RuntimeException, thrown inside try and so logged and rethrown by the Exception
                // catch below.
                failureHandlerBlock(exception)
            } ?:
            exception.commonClientException?.let { clientException ->
                logger.debug("LUCAHE - Common client exception $clientException")
                // Only NetworkException is reported here; a client exception of any kind reaches
                // the failure handler and makes this block return Unit, so the server branch is
                // not tried.
                when (clientException) {
                    is CommonClientException.NetworkException -> {
                        // The network failure report runs in a child coroutine so that the failure
                        // handler below runs at once instead of waiting for it.
                        launch {
                            NetworkFailureBlock(this@launchUseCaseAndHandleExceptions, operationId)()
                        }
                        failureHandlerBlock(exception)
                    }
                    else -> failureHandlerBlock(exception)
                }
            } ?: exception.commonServerException?.let { serverException ->
                logger.debug("LUCAHE - Common server exception $serverException")
                // Unlike the first variant, the general server and throttling reports call
                // superMachine.process directly rather than the handle helpers.
                when (serverException) {
                    is CommonServerException.AuthorizationException -> {
                        // NotImplementedError is an Error, not an Exception, so the catch clauses
                        // below skip it and failureHandlerBlock is not called.
                        throw NotImplementedError()
                    }
                    is CommonServerException.DeviceRemovedBannedOrNeverExisted -> {
                        logger.debug("Device removed or banned received! Resetting device!")
                        launch {
                            ResetDeviceBlock(this@launchUseCaseAndHandleExceptions)()
                        }
                    }
                    is CommonServerException.DeviceValidationFailed -> {
                        throw NotImplementedError()
                    }
                    is CommonServerException.GeneralServerException -> {
                        logger.debug("General server exception")
                        launch {
                            superMachine.process(
                                ServerFailure(
                                    operationId = operationId
                                )
                            )
                        }
                    }
                    is CommonServerException.InvalidRequestException -> {
                        throw NotImplementedError()
                    }
                    is CommonServerException.ServerNotReadyYet -> {
                        logger.error("Server was not ready")
                    }
                    is CommonServerException.ServerThrottling -> {
                        launch {
                            superMachine.process(ShowAdHocMessage("Servers are busy"))
                        }
                    }
                }
                // Reached after every server case that does not throw, including
                // ServerNotReadyYet, which only logs.
                failureHandlerBlock(exception)
            } ?:
            throw RuntimeException("Unexpected!")
        } catch (e: EvriNorSerializationException) {
            launch {
                superMachine.process(SerializationFailure)
            }
        } catch (e: CancellationException) {
            logger.debug("CancellationException")
        } catch (e: Exception) {
            logger.debug("Unhandled exception in launchUseCaseAndHandleExceptions: $e")
            logger.warn("LAUNCH AND HANDLE EXPECTS EXCEPTION UNION, check if use case is throwing something different")
            e.printStackTrace()
            logger.warn("Stack trace end")
            throw e
        }
    }
}
