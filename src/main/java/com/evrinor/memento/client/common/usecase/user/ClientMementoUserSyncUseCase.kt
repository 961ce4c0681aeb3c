/*
 * Keeps the user's general sync state on the server only in encrypted form. A read fetches a
 * signed response, checks its signature against the known server key, decodes a Result, unwraps
 * failures and decrypts the payload with the client's sync symmetric key. A write encrypts the
 * state first and then posts it along the same request and verify path. Both paths build the
 * endpoint from the current device's user id, and both force-unwrap the device and the sync key,
 * so ClientKeyManagement must already hold them. The binding at the end registers the class as a
 * Kodein singleton.
 */
package com.evrinor.memento.client.common.usecase.user

import com.evrinor.common.architecture.HasHttpClient
import com.evrinor.common.client.components.KnownServerManagement
import com.evrinor.common.client.components.SERVER_ADDRESS_ATTRIBUTE_KEY
import com.evrinor.common.client.components.SERVER_PUBLIC_KEY_ATTRIBUTE_KEY
import com.evrinor.common.components.ClientKeyManagement
import com.evrinor.common.model.general.CommonServerFailure
import com.evrinor.common.model.general.EmptyResponse
import com.evrinor.common.model.general.Result
import com.evrinor.common.model.general.Success
import com.evrinor.common.model.general.TransmittableHash
import com.evrinor.common.model.general.UseCaseFailure
import com.evrinor.common.util.retryBlock
import com.evrinor.crypto.ppe.aead.NoAssociatedData
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryption
import com.evrinor.crypto.ppe.aead.decrypt
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.CryptoSignatureValidationFailed
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.identity.common.endpoints.MementoServerEndpoints
import com.evrinor.memento.common.usecase.user.EncryptedMementoUserSyncState
import com.evrinor.memento.common.usecase.user.MementoUserSyncState
import com.evrinor.memento.common.usecase.user.MementoUserSyncUseCase
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import org.kodein.di.DI
import org.kodein.di.bindSingleton
import org.kodein.di.instance

internal class ClientMementoUserSyncUseCase(
    private val clientKeyManagement: ClientKeyManagement,
    override val httpClient: HttpClient,
    private val knownServerManagement: KnownServerManagement
) : MementoUserSyncUseCase.MementoUserSyncUseCaseClient, HasHttpClient {

    /**
     * The hash comes back from the server beside the ciphertext and is returned as is, paired with
     * the decrypted state.
     */
    override suspend fun getGeneralSyncState(): Pair<MementoUserSyncState, TransmittableHash> {
        val encryptedSyncState = retryBlock(
            { fetchEncryptedSyncState() },
            { encryptedSyncRetryFilter(this) },
            { encryptedSyncErrorMapper(this) }
        )
        val hash = encryptedSyncState.hash
        val encryptedSync = encryptedSyncState.encryptedSyncState
        // The key must be the same one used by updateGeneralSyncState, or decryption fails; the
        // second component of the decrypt result is ignored. A missing key throws
        // NullPointerException through the !!.
        val (decryptedSync, _) = encryptedSync.decrypt(clientKeyManagement.provideSyncSymmetricKey()!!)
        return decryptedSync to hash
    }

    override suspend fun updateGeneralSyncState(syncState: MementoUserSyncState) {
        // With NoAssociatedData on encryption, the read path needs no associated data to
        // authenticate the ciphertext.
        val encryptedSync = SymmetricAuthenticatedEncryption.encrypt(syncState, NoAssociatedData, clientKeyManagement.provideSyncSymmetricKey()!!)
        val encryptedMementoUserSyncState = EncryptedMementoUserSyncState(encryptedSync)
        // The retry filter decides which failures are tried again; the last failure is mapped to a
        // use case union exception.
        retryBlock(
            { postGeneralSyncState(encryptedMementoUserSyncState) },
            { updateGeneralSyncRetryFilter(this) },
            { updateGeneralSyncErrorMapper(this) }
        )
    }

    private suspend fun fetchEncryptedSyncState(): EncryptedMementoUserSyncState {
        val currentEnvironment = knownServerManagement.mementoEnvironment
        // A missing current device throws NullPointerException here, inside the block passed to
        // retryBlock.
        val currentDevice = clientKeyManagement.provideCurrentDevice()!!
        val endpoint =
            MementoServerEndpoints.MementoUserEndpoints.getGeneralSync.arguments(Pair("userId", currentDevice.userId.id))
        // Address and key come from one call, so the URL, the request attributes and the signature
        // check below all refer to the same server.
        val (serverAddress, serverPublicKey) = serverFor(currentEnvironment)
        val fullEndpoint = endpoint.withHost(serverAddress)
        val response = httpClient.get {
            url.takeFrom(fullEndpoint)
            attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, serverPublicKey)
            attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, serverAddress)
        }
        // The body is only deserialized into its signed envelope here; nothing inside is used
        // until verifyWithChainRetry has checked the signature.
        val result: SignedData<Result> = response.body()
        val verifiedResult = verifyWithChainRetry(currentEnvironment, serverAddress, serverPublicKey, result)
        throwIfFailed(verifiedResult)
        // throwIfFailed has already thrown for CommonServerFailure and UseCaseFailure, so for
        // those cases the cast is reached only with Success.
        val data = (verifiedResult as Success).data
        if (data is EncryptedMementoUserSyncState) {
            return data
        } else {
            // A verified Success whose payload is not EncryptedMementoUserSyncState ends as a
            // RuntimeException naming the whole result.
            throw RuntimeException("Unexpected type $verifiedResult")
        }
    }

    private suspend fun postGeneralSyncState(state: EncryptedMementoUserSyncState): EmptyResponse {
        val currentEnvironment = knownServerManagement.mementoEnvironment
        val currentDevice = clientKeyManagement.provideCurrentDevice()!!
        val endpoint =
            MementoServerEndpoints.MementoUserEndpoints.updateGeneralSync.arguments(Pair("userId", currentDevice.userId.id))
        val (serverAddress, serverPublicKey) = serverFor(currentEnvironment)
        val fullEndpoint = endpoint.withHost(serverAddress)
        val response = httpClient.post {
            url.takeFrom(fullEndpoint)
            // The encrypted state is sent as the request body, with the content type declared as
            // JSON.
            setBody(state)
            contentType(ContentType.Application.Json)
            attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, serverPublicKey)
            attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, serverAddress)
        }
        val result: SignedData<Result> = response.body()
        val verifiedResult = verifyWithChainRetry(currentEnvironment, serverAddress, serverPublicKey, result)
        throwIfFailed(verifiedResult)
        // Same unwrapping as the fetch path, except that an empty acknowledgement is the only
        // payload accepted.
        val data = (verifiedResult as Success).data
        if (data is EmptyResponse) {
            return data
        } else {
            throw RuntimeException("Unexpected type $verifiedResult")
        }
    }


    /**
     * The environment type alone picks the server, and the when must list every EnvironmentType.
     */
    private suspend fun serverFor(environment: KnownServerManagement.ServerEnvironment): Pair<String, SignaturePublicKey> {
        // For example, an environment whose type is MEMENTO gets the address and key pair returned
        // by getMementoServer.
        return when (environment.environmentType) {
            KnownServerManagement.EnvironmentType.IDENTITY -> knownServerManagement.getIdentityServer()
            KnownServerManagement.EnvironmentType.MEMENTO -> knownServerManagement.getMementoServer()
        }
    }

    // A failed signature check reports the server chain and fails the request; a later attempt picks up the key from server management
    private suspend fun verifyWithChainRetry(
        environment: KnownServerManagement.ServerEnvironment,
        serverAddress: String,
        serverPublicKey: SignaturePublicKey,
        signed: SignedData<Result>
    ): Result {
        return try {
            // On success the decoded Result is returned as is; only a signature failure is
            // intercepted below.
            decodeSignedResult(signed, serverPublicKey)
        } catch (failed: CryptoSignatureValidationFailed) {
            environment.reportChainFailure(serverAddress, serverPublicKey)
            throw failed
        }
    }

    /**
     * The signature is verified over the string form before anything is decoded, so JSON parsing
     * never sees unverified data. A bad signature throws CryptoSignatureValidationFailed, which
     * verifyWithChainRetry catches.
     */
    private fun decodeSignedResult(signed: SignedData<Result>, key: SignaturePublicKey): Result {
        val stringData = CryptoSignature.verifyAndReturnDataAsString(signed, key)
        return cryptoJson.decodeFromString<Result>(Result.serializer(), stringData)
    }

    /**
     * Turns a server-reported failure into a thrown exception. The carried exception is printed
     * and rethrown unchanged, so callers see the server's own exception type, while Success passes
     * through with no effect.
     */
    private fun throwIfFailed(result: Result) {
        when (result) {
            is CommonServerFailure -> {
                val e = result.exception
                println(e)
                throw e
            }

            is UseCaseFailure -> {
                println("Use case exception !!! ------------------------------------------------------------------- !!!")
                val e = result.exception
                println(e)
                throw e
            }

            is Success -> Unit
        }
    }

}

fun DI.MainBuilder.clientMementoUserSyncUseCase() {
    // The three instance() calls resolve ClientKeyManagement, HttpClient and KnownServerManagement
    // by the constructor's parameter types. Under bindSingleton, one instance is created and then
    // shared by every retrieval.
    bindSingleton<MementoUserSyncUseCase.MementoUserSyncUseCaseClient> { ClientMementoUserSyncUseCase(instance(), instance(), instance()) }
}
