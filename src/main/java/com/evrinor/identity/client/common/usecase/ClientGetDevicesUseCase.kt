/*
 * Fetches the current user's device list from the server the identity environment points at and
 * verifies the signed response before using it. requestDeviceList builds the listDevices route for
 * the current device's user and picks the identity or memento server by environment type. It sends
 * a GET that carries that server's address and public key as request attributes. It then checks
 * the signature, decodes the Result and keeps only a UserDeviceList, and a signature failure leads
 * to one re-check of the same response with the key from reportChainFailure.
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
import com.evrinor.common.model.general.Transmittable
import com.evrinor.common.model.general.UseCaseFailure
import com.evrinor.common.routing.RouteEntry
import com.evrinor.common.util.retryBlock
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.CryptoSignatureValidationFailed
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.identity.common.endpoints.IdentityServerEndpoints
import com.evrinor.identity.common.usecase.devices.GetDevicesUseCase
import com.evrinor.identity.common.usecase.devices.UserDeviceList
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import kotlinx.serialization.serializer

/**
 * Client side of GetDevicesUseCase; the two managers supply server coordinates and the current
 * device, and httpClient is exposed through HasHttpClient.
 */
class ClientGetDevicesUseCase(override val httpClient: HttpClient, private val knownServerManagement: KnownServerManagement, private val clientKeyManagement: ClientKeyManagement) : GetDevicesUseCase.GetDevicesUseCaseClient,
    HasHttpClient {

    override suspend fun requestDeviceList(): List<Device> {



        // Each retry repeats the whole sequence: environment lookup, device lookup, request and
        // verification. GetDevicesRetryFilter decides whether to retry, and GetDevicesExceptionHandler
        // turns the final failure into a use case union exception.
        return retryBlock({

            // Read inside the retried block, so each attempt uses the environment as it is at that
            // moment.
            val environment = knownServerManagement.identityEnvironment
            val url: RouteEntry =
                IdentityServerEndpoints.UserEndpoints.DevicesEndpoints.listDevices.arguments(
                    "userId" to  clientKeyManagement.provideCurrentDevice()!!.userId.id
                )
            // Each branch yields a pair whose first element is the address and whose second is the
            // server's public key.
            val server = when (environment.environmentType) {
                KnownServerManagement.EnvironmentType.IDENTITY -> {
                    knownServerManagement.getIdentityServer()
                }
                KnownServerManagement.EnvironmentType.MEMENTO -> {
                    knownServerManagement.getMementoServer()
                }
            }
            val serverAddress = server.first
            val serverPublicKey = server.second
            // body() only deserialises the response as SignedData<Result>; the signature is
            // checked later in unwrapData.
            val firstTryResult: SignedData<Result> = httpClient.get {
                url(url.withHost( serverAddress))
                // Attributes pass the expected key and address along with the request into the
                // client pipeline.
                attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, serverPublicKey)
                attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, serverAddress)
            }.body()
            // Local helper so the same response can be verified against two keys; the signature is
            // checked before decoding, so a wrongly signed payload is never parsed.
            fun unwrapData(input: SignedData<Result>, signaturePublicKey: SignaturePublicKey): Transmittable {
                val outerPayloadString = CryptoSignature.verifyAndReturnDataAsString(
                    signedData = input,
                    publicKey = signaturePublicKey
                )
                val unsafeResult: Result = cryptoJson.decodeFromString(
                    serializer(),
                    outerPayloadString
                )
                // A Success must carry a UserDeviceList, otherwise a RuntimeException is thrown;
                // both failure variants print and rethrow the server-supplied exception.
                val result = when (unsafeResult) {
                    is Success -> {
                        when (unsafeResult.data) {
                            is UserDeviceList -> {
                                unsafeResult.data
                            }
                            else -> {
                                throw RuntimeException("Unexpected type ${unsafeResult}")
                            }
                        }
                    }
                    is CommonServerFailure -> {
                        println(unsafeResult.exception)
                        throw unsafeResult.exception
                    }

                    is UseCaseFailure -> {
                        println("Use case exception !!! ------------------------------------------------------------------- !!!")
                        println(unsafeResult.exception)
                        throw unsafeResult.exception
                    }

                }
                return result
            }

            val result: Transmittable = try {
                unwrapData(firstTryResult, serverPublicKey)

            } catch (e: CryptoSignatureValidationFailed) {
                // Report the broken chain and verify the same response again with the key returned for the server
                val newServer = environment.reportChainFailure(serverAddress, serverPublicKey)
                // If this second verification also fails, its CryptoSignatureValidationFailed is
                // not caught and leaves the block.
                unwrapData(firstTryResult, newServer)
            }
            // unwrapData only returns a UserDeviceList, so this cast holds.
            val deviceList: UserDeviceList = result as UserDeviceList
            deviceList.devices

        }, { GetDevicesRetryFilter(this) }, { GetDevicesExceptionHandler(this) })


    }
}
