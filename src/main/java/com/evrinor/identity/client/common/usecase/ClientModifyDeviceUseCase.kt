/*
 * Deletes or renames one of the signed-in user's devices on the server and returns only what a
 * signed, verified response confirms. Both methods run the same sequence inside the block given to
 * retryBlock. They read the current environment and device, put the user id and the target device
 * id into the endpoint route, and pick the host and public key by environment type. They then send
 * the request, verify the signed Result body and unwrap it. The class keeps no state of its own;
 * everything comes from the injected HTTP client, server registry and key store.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.architecture.HasHttpClient
import com.evrinor.common.client.components.KnownServerManagement
import com.evrinor.common.client.components.SERVER_ADDRESS_ATTRIBUTE_KEY
import com.evrinor.common.client.components.SERVER_PUBLIC_KEY_ATTRIBUTE_KEY
import com.evrinor.common.components.ClientKeyManagement
import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.general.CommonServerFailure
import com.evrinor.common.model.general.EmptyResponse
import com.evrinor.common.model.general.Result
import com.evrinor.common.model.general.Success
import com.evrinor.common.model.general.UseCaseFailure
import com.evrinor.common.model.user.DeviceId
import com.evrinor.common.util.retryBlock
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.CryptoSignatureValidationFailed
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.identity.common.endpoints.IdentityServerEndpoints
import com.evrinor.identity.common.usecase.devices.DeviceModificationRequest
import com.evrinor.identity.common.usecase.devices.ModifyDeviceUseCase

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.takeFrom

import kotlinx.serialization.decodeFromString

/**
 * Client side of ModifyDeviceUseCase; httpClient is an override so that it also satisfies
 * HasHttpClient.
 */
public class ClientModifyDeviceUseCase(
    override val httpClient: HttpClient,
    private val knownServerManagement: KnownServerManagement,
    private val clientKeyManagement: ClientKeyManagement
): ModifyDeviceUseCase.ModifyDeviceUseCaseClient, HasHttpClient {


    /**
     * Returns Unit, so the EmptyResponse that the block yields is dropped; a normal return means
     * the server answered Success with EmptyResponse and the signature verified.
     */
    override suspend fun removeDevice(deviceId: DeviceId) {
        retryBlock(
            {
                // Read inside the block, so each run picks up the current environment.
                val serverEnvironment =
                    knownServerManagement.identityEnvironment
                // The !! throws NullPointerException inside the block when no current device
                // exists; only this device's userId is used, so the deletion is always addressed
                // under the caller's own user.
                val device = clientKeyManagement.provideCurrentDevice()!!

                // The route placeholders are filled by name, so the strings "userId" and
                // "deviceId" must match the names declared on the deleteDevice endpoint.
                val routeEntry = IdentityServerEndpoints.UserEndpoints.DevicesEndpoints.deleteDevice.arguments(
                    Pair("userId", device.userId.id),
                    Pair("deviceId", deviceId.id)
                )
                // The pair is destructured host first, then key; the same pair is used for the
                // request attributes and for verifying the response below.
                val (host, publicKey) =
                    when (serverEnvironment.environmentType) {
                        KnownServerManagement.EnvironmentType.IDENTITY -> knownServerManagement.getIdentityServer()
                        KnownServerManagement.EnvironmentType.MEMENTO -> knownServerManagement.getMementoServer()
                    }
                val url = routeEntry.withHost(host)
                val builder = HttpRequestBuilder()
                builder.url.takeFrom(url)
                // Both values are stored on the request under the shared attribute keys, so the
                // verification below expects the same key that was attached to the request.
                builder.attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, publicKey)
                builder.attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, host)
                builder.method = HttpMethod.Delete

                // The body is only deserialized here as SignedData<Result>; none of its content is
                // used until the signature check below passes.
                val signedResult = HttpStatement(builder, httpClient).execute().body<SignedData<Result>>()
                // If the signature does not verify, report the chain failure and verify again with the new server key
                val result = try {
                    cryptoJson.decodeFromString<Result>(
                        CryptoSignature.verifyAndReturnDataAsString(signedResult, publicKey)
                    )
                } catch (failed: CryptoSignatureValidationFailed) {
                    // reportChainFailure gets the host and the rejected key and returns the key
                    // for exactly one more check; if that check also fails,
                    // CryptoSignatureValidationFailed leaves the block.
                    val newPublicKey = serverEnvironment.reportChainFailure(host, publicKey)
                    cryptoJson.decodeFromString<Result>(
                        CryptoSignature.verifyAndReturnDataAsString(signedResult, newPublicKey)
                    )
                }
                // Each of the three Result cases either yields a value or throws, so the block
                // produces a value only for Success.
                return@retryBlock when (result) {
                    is Success -> {
                        // A Success that carries anything other than EmptyResponse is treated as
                        // an error, for example a Device returned by mistake.
                        if (result.data !is EmptyResponse) {
                            throw RuntimeException("Unexpected type $result")
                        }
                        result.data as EmptyResponse
                    }
                    is CommonServerFailure -> {
                        println(result.exception)
                        // A rethrown server exception ends this run of the block and is handed to
                        // retryBlock together with the filter and mapper lambdas below.
                        throw result.exception
                    }
                    is UseCaseFailure -> {
                        println("Use case exception !!! ------------------------------------------------------------------- !!!")
                        println(result.exception)
                        throw result.exception
                    }
                }
            },
            { removeDeviceRetryFilter(this) },
            { removeDeviceExceptionMapper(this) }
        )
    }

    /**
     * Returns the Device from the verified Success, which is the server's copy after the rename,
     * not a locally edited object.
     */
    override suspend fun renameDevice(deviceId: DeviceId, newName: String): Device {
        return retryBlock(
            {
                val serverEnvironment =
                    knownServerManagement.identityEnvironment
                val device = clientKeyManagement.provideCurrentDevice()!!

                val routeEntry = IdentityServerEndpoints.UserEndpoints.DevicesEndpoints.modifyDevice.arguments(
                    Pair("userId", device.userId.id),
                    Pair("deviceId", deviceId.id)
                )
                val (host, publicKey) =
                    when (serverEnvironment.environmentType) {
                        KnownServerManagement.EnvironmentType.IDENTITY -> knownServerManagement.getIdentityServer()
                        KnownServerManagement.EnvironmentType.MEMENTO -> knownServerManagement.getMementoServer()
                    }
                val url = routeEntry.withHost(host)
                val builder = HttpRequestBuilder()
                builder.url.takeFrom(url)
                // The body is DeviceModificationRequest holding only newName, declared as JSON and
                // sent with PATCH to the modifyDevice route.
                builder.setBody(DeviceModificationRequest(newName))
                builder.contentType(ContentType.Application.Json)
                builder.attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, publicKey)
                builder.attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, host)
                builder.method = HttpMethod.Patch

                val signedResult = HttpStatement(builder, httpClient).execute().body<SignedData<Result>>()
                // If the signature does not verify, report the chain failure and verify again with the new server key
                val result = try {
                    cryptoJson.decodeFromString<Result>(
                        CryptoSignature.verifyAndReturnDataAsString(signedResult, publicKey)
                    )
                } catch (failed: CryptoSignatureValidationFailed) {
                    val newPublicKey = serverEnvironment.reportChainFailure(host, publicKey)
                    cryptoJson.decodeFromString<Result>(
                        CryptoSignature.verifyAndReturnDataAsString(signedResult, newPublicKey)
                    )
                }
                return@retryBlock when (result) {
                    is Success -> {
                        // The Success payload must be a Device; any other payload throws
                        // RuntimeException, with the whole result in the message.
                        if (result.data !is Device) {
                            throw RuntimeException("Unexpected type $result")
                        }
                        result.data as Device
                    }
                    is CommonServerFailure -> {
                        println(result.exception)
                        throw result.exception
                    }
                    is UseCaseFailure -> {
                        println("Use case exception !!! ------------------------------------------------------------------- !!!")
                        println(result.exception)
                        throw result.exception
                    }
                }
            },
            { renameDeviceRetryFilter(this) },
            { renameDeviceExceptionMapper(this) }
        )
    }


}
