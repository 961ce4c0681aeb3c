/*
 * Submits a new device's public keys to a server-side exchange point and returns that exchange
 * point once the server's signed reply checks out. A PATCH carries the device name, current device
 * type, signature public key and signed temporary encryption key to the identity or memento
 * server. The nested unwrap verifies the signed body, decodes it as a Result and either yields the
 * ExchangePoint or throws. If the known server key fails verification, the key is reported and the
 * same response is verified again with the key that comes back.
 */
package com.evrinor.identity.client.common.usecase

import com.evrinor.common.client.components.KnownServerManagement
import com.evrinor.common.client.components.SERVER_ADDRESS_ATTRIBUTE_KEY
import com.evrinor.common.client.components.SERVER_PUBLIC_KEY_ATTRIBUTE_KEY
import com.evrinor.common.model.crypto.DeviceType
import com.evrinor.common.model.general.CommonServerFailure
import com.evrinor.common.model.general.Result
import com.evrinor.common.model.general.Success
import com.evrinor.common.model.general.UseCaseFailure
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptionPublicKey
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.CryptoSignatureValidationFailed
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.identity.common.endpoints.IdentityServerEndpoints
import com.evrinor.identity.common.usecase.devices.AddNewDeviceKeysToExchangePoint
import com.evrinor.identity.common.usecase.devices.ExchangePoint

import io.ktor.client.call.body
import io.ktor.client.request.patch
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Runs as an extension of ClientAddDeviceUseCaseImpl, using its knownServerManagement and
 * httpClient; it either returns an ExchangePoint or throws.
 */
internal suspend fun ClientAddDeviceUseCaseImpl.getAdderAndProvideNewDeviceKeys(
    hashedExchangePointCode: String,
    newDeviceName: String,
    newDeviceSignatureKeyPair: SignatureKeyPair,
    signedTemporaryAsymmetricKeyPair: SignedData<AsymmetricAuthenticatedEncryptionPublicKey>,
): ExchangePoint {
    val serverEnvironment: KnownServerManagement.ServerEnvironment = knownServerManagement.identityEnvironment
    // The hashed code fills the exchange-point argument of the route, so the server sees only the
    // hash.
    val routeEntry = IdentityServerEndpoints.UserEndpoints.DevicesEndpoints.ExchangePointEndpoints.supplyNewDeviceTemporaryKeys.arguments(
        IdentityServerEndpoints.UserEndpoints.DevicesEndpoints.ExchangePointEndpoints.EXCHANGE_POINT_CODE_ARGUMENT to hashedExchangePointCode
    )
    // The environment type picks whose address and public key are used, and that pair serves both
    // the request and verifying the reply.
    val (serverAddress, serverPublicKey) = when (serverEnvironment.environmentType) {
        KnownServerManagement.EnvironmentType.IDENTITY -> knownServerManagement.getIdentityServer()
        KnownServerManagement.EnvironmentType.MEMENTO -> knownServerManagement.getMementoServer()
    }
    val httpResponse = httpClient.patch(routeEntry.withHost(serverAddress)) {
        setBody(
            AddNewDeviceKeysToExchangePoint(
                newDeviceName,
                DeviceType.currentDeviceType,
                newDeviceSignatureKeyPair.publicKey,
                signedTemporaryAsymmetricKeyPair
            )
        )
        contentType(ContentType.Application.Json)
        attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, serverPublicKey)
        attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, serverAddress)
    }

    // The body is decoded once, and both verification attempts below reuse this single response
    // rather than sending the request again.
    val firstTryResult = httpResponse.body<SignedData<Result>>()

    // Only a Success holding an ExchangePoint returns; Success with other data throws
    // RuntimeException, and server or use-case failures rethrow their carried exception.
    fun unwrap(signedResult: SignedData<Result>, signaturePublicKey: SignaturePublicKey): ExchangePoint {
        // A signature mismatch surfaces as CryptoSignatureValidationFailed, which the try block
        // below catches.
        val stringData = CryptoSignature.verifyAndReturnDataAsString(signedResult, signaturePublicKey)
        val result = cryptoJson.decodeFromString<Result>(Result.serializer(), stringData)
        return when (result) {
            is Success -> {
                when (val data = result.data) {
                    is ExchangePoint -> {
                        data
                    }
                    else -> {
                        throw RuntimeException("Unexpected type $result")
                    }
                }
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
    }
    // Only signature failures are caught here; exceptions rethrown from a failed Result leave the
    // function directly.
    try {
        return unwrap(firstTryResult, serverPublicKey)
    } catch (ex: CryptoSignatureValidationFailed) {
        // The server key did not verify the response: report it and retry with the key returned for that server
        val correctSignaturePublicKey = serverEnvironment.reportChainFailure(
            serverAddress,
            serverPublicKey
        )
        // This second attempt is not guarded, so if the returned key also fails verification, the
        // exception reaches the caller.
        return unwrap(firstTryResult, correctSignaturePublicKey)
    }
}
