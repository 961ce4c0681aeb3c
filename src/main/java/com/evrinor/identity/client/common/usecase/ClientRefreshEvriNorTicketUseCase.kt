/*
 * Requests a fresh ticket for the current device from the identity or memento server, verifies the
 * signed response and returns the device carried in a successful result. The server address and
 * public key are chosen by environment type and attached to the request as attributes. A response
 * that fails verification with the known key is checked again with the key returned by
 * reportChainFailure. Every failure is thrown inside retryBlock, whose filter and mapper handle
 * it, and a Kodein builder binds the class as a singleton.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.architecture.HasHttpClient
import com.evrinor.common.client.components.KnownServerManagement
import com.evrinor.common.client.components.SERVER_ADDRESS_ATTRIBUTE_KEY
import com.evrinor.common.client.components.SERVER_PUBLIC_KEY_ATTRIBUTE_KEY
import com.evrinor.common.components.ClientKeyManagement
import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.general.CommonServerFailure
import com.evrinor.common.model.general.Result
import com.evrinor.common.model.general.Success
import com.evrinor.common.model.general.UseCaseFailure
import com.evrinor.common.util.retryBlock
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.CryptoSignatureValidationFailed
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.identity.common.endpoints.IdentityServerEndpoints
import com.evrinor.identity.common.usecase.devices.RefreshEvriNorTicketUseCase
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.decodeFromString
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

class ClientRefreshEvriNorTicketUseCase(
    override val httpClient: HttpClient,
    private val knownServerManagement: KnownServerManagement,
    private val clientKeyManagement: ClientKeyManagement
) : RefreshEvriNorTicketUseCase.RefreshEvriNorTicketUseCaseClient, HasHttpClient {

    /**
     * The returned device is the payload of a verified Success; any other outcome ends in an
     * exception after retryBlock's filter and mapper have seen it.
     */
    override suspend fun requestNewEvriNorTicket(requestorDevice: Device): Device {
        // The exception filter decides whether to retry; the mapper turns the final failure into a
        // use case union exception.
        return retryBlock({
            // Read inside the block, so each attempt uses the environment as it stands at that
            // attempt.
            val serverEnvironment: KnownServerManagement.ServerEnvironment = knownServerManagement.identityEnvironment

            // The when covers both environment types with no else, so a new type must get a branch
            // here.
            val (serverAddress, serverPublicKey) = when (serverEnvironment.environmentType) {
                KnownServerManagement.EnvironmentType.IDENTITY -> knownServerManagement.getIdentityServer()
                KnownServerManagement.EnvironmentType.MEMENTO -> knownServerManagement.getMementoServer()
            }

            val firstTryResult = httpClient.post(
                IdentityServerEndpoints.UserEndpoints.DevicesEndpoints.provideNewEvriNorTicket.withHost(serverAddress)
            ) {
                // If there is no current device, this throws NullPointerException inside the
                // block, which the exception filter then sees.
                val currentDevice = clientKeyManagement.provideCurrentDevice()!!
                setBody(currentDevice)
                contentType(ContentType.Application.Json)
                // The key and address are stored under the shared attribute keys for any client
                // code that reads them for this request.
                attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, serverPublicKey)
                attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, serverAddress)
            }.body<SignedData<Result>>()

            val result: Result = try {
                // The payload is decoded into Result only after the signature has been checked
                // with the known key.
                cryptoJson.decodeFromString<Result>(CryptoSignature.verifyAndReturnDataAsString(firstTryResult, serverPublicKey))
            }
            catch (e: CryptoSignatureValidationFailed) {
                // The known key did not verify the response; report it and verify again with the key returned for the server
                val serverStoredPublicKey = serverEnvironment.reportChainFailure(serverAddress, serverPublicKey)
                // If this second check also fails, CryptoSignatureValidationFailed leaves the
                // block and reaches the filter.
                cryptoJson.decodeFromString<Result>(CryptoSignature.verifyAndReturnDataAsString(firstTryResult, serverStoredPublicKey))
            }

            when (result) {
                is Success -> {
                    val typedResult = result.data
                    // A Success whose data is not a Device is treated as a failure by throwing.
                    if (typedResult is Device) {
                        return@retryBlock typedResult
                    } else {
                        throw RuntimeException("Unexpected type $result")
                    }
                }

                is CommonServerFailure -> {
                    // The server's exception is rethrown as is, so the filter and mapper can
                    // classify it.
                    println(result.exception)
                    throw result.exception
                }

                is UseCaseFailure -> {
                    // Use case failures are printed with a banner and then rethrown like server
                    // failures.
                    println("Use case exception !!! ------------------------------------------------------------------- !!!")
                    println(result.exception)
                    throw result.exception
                }
            }
        }, { clientRefreshEvriNorTicketExceptionFilter(this) }, { clientRefreshEvriNorTicketExceptionMapper(this) })

    }
}

/**
 * Registers the client implementation of the ticket-refresh use case in the Kodein container, so
 * callers depending on the interface get ClientRefreshEvriNorTicketUseCase.
 */
fun DI.MainBuilder.clientRefreshEvriNorTicketUseCase() {
    bind<RefreshEvriNorTicketUseCase.RefreshEvriNorTicketUseCaseClient> {
        // A singleton gives every caller in the container the same instance and the same
        // HttpClient.
        singleton {
            ClientRefreshEvriNorTicketUseCase(instance<HttpClient>(),
                    instance<KnownServerManagement>(),
                    instance<ClientKeyManagement>())
        }
    }
}
