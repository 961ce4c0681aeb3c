/*
 * Runs a use case against its sub-machine and routes whatever it throws. A UseCaseUnionException
 * goes to handleUseCaseFailure, which may launch a recovery process in the receiver scope and then
 * calls failureHandlerBlock. A serialization failure only launches a serialization-failure
 * process. Cancellation is only logged, and any other Exception is logged and rethrown. The
 * operationId reaches only the network and server failure processes.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.SubMachine
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LaunchUseCaseBlock(
    private val useCaseExecutionBlock: suspend (SubMachine<*>) -> Unit,
    private val subMachine: SubMachine<*>,
    private val failureHandlerBlock: suspend (UseCaseUnionException) -> Unit,
    private val operationId: UInt
) {
    suspend fun CoroutineScope.invoke() {
        try {
            // On success nothing else happens, so neither failureHandlerBlock nor any recovery
            // process runs.
            useCaseExecutionBlock(subMachine)

        } catch (exception: UseCaseUnionException) {
            handleUseCaseFailure(exception)
        } catch (e: EvriNorSerializationException) {
            // The process is a child of the receiver scope, so invoke does not wait for it, and
            // failureHandlerBlock is not called in this case.
            launch { ProcessSerializationFailure(subMachine).run() }
        } catch (e : CancellationException) {
            //Job cancellation is only logged
            subMachine.logger.debug("CancellationException")
        } catch (exception: Exception) {
            //Programmer error
            subMachine.logger.debug("Unhandled exception in launchUseCaseAndHandleExceptions: $exception")
            subMachine.logger.warn("LAUNCH AND HANDLE EXPECTS EXCEPTION UNION, check if use case is throwing something different")
            exception.printStackTrace()
            subMachine.logger.warn("Stack trace end")
            // Because CancellationException is caught before Exception, cancellation is never
            // rethrown here; anything outside the three handled kinds ends invoke abnormally in
            // the caller's coroutine.
            throw exception
        }
    }

    /**
     * Fields are checked in a fixed order: use case, then common client, then common server. Since
     * also returns its non-null receiver, only the first non-null field's branch runs; a union
     * carrying both a client and a server exception is handled as a client exception only.
     */
    private suspend fun CoroutineScope.handleUseCaseFailure(exception: UseCaseUnionException) {
        subMachine.logger.debug("UseCaseException")

        exception.useCaseException?.also { useCaseException ->
            //Use case specific exception
            subMachine.logger.debug("LUCAHE - Use case exception $useCaseException")
            failureHandlerBlock(exception)
        } ?: exception.commonClientException?.also { commonClientException ->
            val commonClientException = exception.commonClientException
            subMachine.logger.debug("LUCAHE - Common client exception $commonClientException")
            // Only NetworkException starts network recovery; every client exception reaches
            // failureHandlerBlock.
            when (commonClientException) {
                is CommonClientException.NetworkException -> {
                    // launch returns at once, so failureHandlerBlock runs while the network
                    // failure process for this operationId may still be pending.
                    launch { ProcessNetworkFailure(subMachine, operationId).run() }
                    failureHandlerBlock(exception)
                }
                else -> failureHandlerBlock(exception)
            }
        } ?: exception.commonServerException?.also { commonServerException ->
            val serverException = exception.commonServerException
            subMachine.logger.debug("LUCAHE - Common server exception $serverException")
            // The AuthorizationException, DeviceValidationFailed and InvalidRequestException
            // branches throw, so failureHandlerBlock below is reached only for the other four
            // subtypes.
            when (serverException) {
                is CommonServerException.AuthorizationException -> {
                    throw NotImplementedError()
                }
                is CommonServerException.DeviceRemovedBannedOrNeverExisted -> {
                    subMachine.logger.debug("Device removed or banned received! Resetting device!")
                    launch { ProcessResetDevice(subMachine).run() }
                }
                is CommonServerException.DeviceValidationFailed -> {
                    throw NotImplementedError()
                }
                is CommonServerException.ServerNotReadyYet -> {
                    // No process is launched in this case; the error is only logged and the
                    // handler below still runs.
                    subMachine.logger.error("Server was not ready")
                }
                is CommonServerException.InvalidRequestException -> {
                    throw NotImplementedError()
                }
                is CommonServerException.GeneralServerException -> {
                    subMachine.logger.debug("General server exception")
                    launch { ProcessServerFailure(subMachine, operationId).run() }
                }
                is CommonServerException.ServerThrottling -> {
                    launch { ProcessAdHocBusyMessage(subMachine).run() }
                }
            }
            // Runs once any recovery process has been launched, not once it has finished.
            failureHandlerBlock(exception)
        } ?: run {
            //The union carries no exception at all
            throw RuntimeException("Unexpected!")
        }
    }
}
