/*
 * Runs one use case for a sub-machine and maps whatever it throws to logging, recovery actions and
 * calls to the failure handler. The block runs directly in the caller's coroutine, while every
 * recovery action is started with scope.launch, so invoke does not wait for it. A
 * UseCaseUnionException is read in a fixed order: the use-case part, then the client part, then
 * the server part, and the first non-null part alone decides the reaction.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.EvriNorSerializationException
import com.evrinor.common.model.UseCaseException
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.SerializationFailure
import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SubMachine
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * operationId is passed only to the network and server failure actions; the value returned by
 * useCaseExecutionBlock is discarded.
 */
class LaunchUseCaseAndHandleExceptionsBlock(
    private val useCaseExecutionBlock: suspend (SubMachine<*>) -> Any?,
    private val subMachine: SubMachine<*>,
    private val failureHandlerBlock: suspend (UseCaseUnionException) -> Unit,
    private val operationId: UInt
) {



    suspend operator fun invoke(scope: CoroutineScope) {

        try {
            useCaseExecutionBlock(subMachine)
        }
        catch(e: UseCaseUnionException) {
            subMachine.logger.debug("UseCaseException")
            val useCaseException: UseCaseException? = e.useCaseException
            val clientException: CommonClientException? = e.commonClientException

            // Use-case errors go straight to the handler, with no recovery action launched.
            if (useCaseException != null) {
                subMachine.logger.debug("LUCAHE - Use case exception $useCaseException")
                failureHandlerBlock(e)
            }
            else if (clientException != null) {
                subMachine.logger.debug("LUCAHE - Common client exception $clientException")
                // Only NetworkException starts network recovery; every client exception reaches
                // the failure handler.
                when (clientException) {

                    is CommonClientException.NetworkException -> {
                        // Network recovery runs in its own coroutine, so failureHandlerBlock is
                        // called at once without waiting for it.
                        scope.launch {
                            NetworkFailureAction(subMachine, operationId)()
                        }
                        failureHandlerBlock(e)
                    }
                    else -> failureHandlerBlock(e)
                }
            }
            else {
                // When neither the use-case part nor the client part is set, a server part is
                // required; if it is null too, this throws and the handler is never called.
                val commonServerException = e.commonServerException?: throw RuntimeException("Unexpected!")
                subMachine.logger.debug("LUCAHE - Common server exception $commonServerException")
                // Each case below that does not throw falls through to the single
                // failureHandlerBlock call after this when.
                when (commonServerException) {
                    is CommonServerException.AuthorizationException -> {
                        throw NotImplementedError()
                    }
                    is CommonServerException.DeviceRemovedBannedOrNeverExisted -> {
                        subMachine.logger.debug("Device removed or banned received! Resetting device!")
                        scope.launch {
                            ResetDeviceAction(subMachine)()
                        }
                    }
                    is CommonServerException.DeviceValidationFailed -> {
                        throw NotImplementedError()
                    }
                    is CommonServerException.GeneralServerException -> {
                        subMachine.logger.debug("General server exception")
                        scope.launch {
                            ServerFailureAction(subMachine, operationId)()
                        }
                    }
                    is CommonServerException.InvalidRequestException -> {
                        throw NotImplementedError()
                    }
                    is CommonServerException.ServerNotReadyYet -> {
                        // Only logged; no action is launched, but the handler is still called
                        // below.
                        subMachine.logger.error("Server was not ready")
                    }
                    is CommonServerException.ServerThrottling -> {
                        scope.launch {
                            val showMessage = ShowAdHocMessage("Servers are busy")
                            subMachine.superMachine.process(showMessage)
                        }
                    }

                }
                failureHandlerBlock(e)
            }



        }
        catch(e: EvriNorSerializationException) {
            // A serialization failure is reported only to the super-machine; failureHandlerBlock
            // is not called.
            scope.launch {
                subMachine.superMachine.process(SerializationFailure)
            }
        }
        catch(e:CancellationException) {
            // This catch must stay before the general Exception catch, because
            // CancellationException is an Exception subclass and would otherwise be logged and
            // rethrown there; here it is swallowed after logging.
            subMachine.logger.debug("CancellationException")
        }
        catch (e: Exception){
            subMachine.logger.debug("Unhandled exception in launchUseCaseAndHandleExceptions: $e")
            subMachine.logger.warn("LAUNCH AND HANDLE EXPECTS EXCEPTION UNION, check if use case is throwing something different")
            e.printStackTrace()
            subMachine.logger.warn("Stack trace end")
            throw e
        }
    }

}
