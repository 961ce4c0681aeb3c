/*
 * Creates and fetches memento users over HTTP from whichever server the current environment
 * selects, and checks the signature on each response before trusting its payload. Both public
 * methods follow the same path: pick the server address and public key by environment type, send
 * the request with those two values attached as request attributes, then hand the signed body to
 * unwrapSignedRecord. If the signature does not verify, the environment is told of the chain
 * failure and the same response is checked once more with the key it returns. Each attempt runs
 * inside retryBlock, together with per-method callbacks that decide whether to retry and what to
 * throw.
 */
package com.evrinor.memento.client.common.usecase.user

import com.evrinor.common.architecture.HasHttpClient
import com.evrinor.common.client.components.KnownServerManagement
import com.evrinor.common.client.components.SERVER_ADDRESS_ATTRIBUTE_KEY
import com.evrinor.common.client.components.SERVER_PUBLIC_KEY_ATTRIBUTE_KEY
import com.evrinor.common.model.general.CommonServerFailure
import com.evrinor.common.model.general.Result
import com.evrinor.common.model.general.Success
import com.evrinor.common.model.general.Transmittable
import com.evrinor.common.model.general.UseCaseFailure
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.common.util.retryBlock
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.CryptoSignatureValidationFailed
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.identity.common.endpoints.MementoServerEndpoints
import com.evrinor.memento.common.model.MementoUser
import com.evrinor.memento.common.usecase.user.MementoUserCreationRequestWithPublicKey
import com.evrinor.memento.common.usecase.user.MementoUserCrudUseCase
import com.evrinor.memento.common.usecase.user.SignedMementoUserCreationRecord

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Holds no mutable state of its own, so each call reads the environment and server details from
 * knownServerManagement afresh.
 */
class ClientMementoUserCreationUseCase(override val httpClient: HttpClient, private val knownServerManagement: KnownServerManagement) : MementoUserCrudUseCase.MementoUserCrudUseCaseClient, HasHttpClient {
    override suspend fun requestMementoUserCreation(mementoUserCreationRequestWithPublicKey: MementoUserCreationRequestWithPublicKey): Pair<SignaturePublicKey, SignedMementoUserCreationRecord> {
        // The first lambda is one attempt; the other two are called with a receiver and go to the
        // method-specific retry and exception helpers.
        return retryBlock(
            {
                // Assigned inside the request builder, which runs during post, so it is always set
                // before the pair is built.
                lateinit var publicKey: SignaturePublicKey
                val serverEnvironment = knownServerManagement.mementoEnvironment
                val routeEntry = MementoServerEndpoints.MementoUserEndpoints.mementoUserCreation
                // Used as an expression, this when must cover every EnvironmentType, so a new
                // environment type will not compile until it gets a branch here and at the
                // matching when in getMementoUser.
                val (serverAddress, serverPublicKey) = when (serverEnvironment.environmentType) {
                    KnownServerManagement.EnvironmentType.IDENTITY -> {
                        knownServerManagement.getIdentityServer()
                    }
                    KnownServerManagement.EnvironmentType.MEMENTO -> {
                        knownServerManagement.getMementoServer()
                    }
                }
                val response: SignedData<Result> = httpClient.post(routeEntry.withHost(serverAddress)) {
                    // publicKey is captured here so the returned pair carries the key the request
                    // was sent under, unless the record was verified with a key from
                    // reportChainFailure.
                    publicKey = serverPublicKey
                    setBody(mementoUserCreationRequestWithPublicKey)
                    contentType(ContentType.Application.Json)
                    // Attached so that code handling this call can read the same address and key
                    // the request was built with.
                    attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, serverPublicKey)
                    attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, serverAddress)
                }.body()
                val data = try {
                    // The key known before the request is tried first, so the chain is reported
                    // only on a real verification failure.
                    unwrapSignedRecord<SignedMementoUserCreationRecord>(response, serverPublicKey)
                } catch (failed: CryptoSignatureValidationFailed) {
                    // The known key did not verify; report it and verify again with the key the server chain yields
                    val newPublicKey = serverEnvironment.reportChainFailure(serverAddress, serverPublicKey)
                    // If this second verification also fails, the exception leaves the attempt and
                    // is handled by retryBlock.
                    unwrapSignedRecord<SignedMementoUserCreationRecord>(response, newPublicKey).also { publicKey = newPublicKey }
                }

                // The first element of the pair is the key that verified the record.
                Pair(publicKey, data as SignedMementoUserCreationRecord)
            },
            { shouldRetryRequestMementoUserCreation(this) },
            { throwRequestMementoUserCreationException(this) }
        )
    }

    /**
     * Works like requestMementoUserCreation but uses a GET with no body, and returns only the
     * user, never the key that verified it.
     */
    override suspend fun getMementoUser(authenticatedUserId: EvriNorUserId): MementoUser {
        return retryBlock(
            {
                val serverEnvironment = knownServerManagement.mementoEnvironment
                // The userId path argument comes from authenticatedUserId.id.
                val routeEntry = MementoServerEndpoints.MementoUserEndpoints.mementoUserRetrieval
                    .arguments(Pair("userId", authenticatedUserId.id))
                val (serverAddress, serverPublicKey) = when (serverEnvironment.environmentType) {
                    KnownServerManagement.EnvironmentType.IDENTITY -> {
                        knownServerManagement.getIdentityServer()
                    }
                    KnownServerManagement.EnvironmentType.MEMENTO -> {
                        knownServerManagement.getMementoServer()
                    }
                }
                val response: SignedData<Result> = httpClient.get(routeEntry.withHost(serverAddress)) {
                    attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, serverPublicKey)
                    attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, serverAddress)
                }.body()
                val data = try {
                    unwrapSignedRecord<MementoUser>(response, serverPublicKey)
                } catch (failed: CryptoSignatureValidationFailed) {
                    // The replacement key is used for this response only and is not returned to
                    // the caller.
                    val newPublicKey = serverEnvironment.reportChainFailure(serverAddress, serverPublicKey)
                    unwrapSignedRecord<MementoUser>(response, newPublicKey)
                }

                // This cast succeeds because unwrapSignedRecord has already checked that the
                // payload is a MementoUser.
                data as MementoUser
            },
            { shouldRetryGetMementoUser(this) },
            { throwGetMementoUserException(this) }
        )
    }

    /**
     * Reified T lets the Success branch test the payload type at runtime. A bad signature stops
     * the method before any decoding, and the callers catch that CryptoSignatureValidationFailed.
     * A verified string is decoded as a Result. Both failure kinds rethrow the exception they
     * carry, so server errors reach retryBlock as exceptions.
     */
    private inline fun <reified T> unwrapSignedRecord(signed: SignedData<Result>, publicKey: SignaturePublicKey): Transmittable {
        val stringData = CryptoSignature.verifyAndReturnDataAsString(signed, publicKey)
        val unwrappedResult = cryptoJson.decodeFromString(Result.serializer(), stringData)
        return when (unwrappedResult) {
            is CommonServerFailure -> {
                println(unwrappedResult.exception)
                throw unwrappedResult.exception
            }
            is UseCaseFailure -> {
                println("Use case exception !!! ------------------------------------------------------------------- !!!")
                println(unwrappedResult.exception)
                throw unwrappedResult.exception
            }
            is Success -> {
                // A Success whose data is not a T, such as a MementoUser where a creation record
                // was expected, raises a RuntimeException instead of being returned.
                if (unwrappedResult.data is T) {
                    unwrappedResult.data
                } else {
                    throw RuntimeException("Unexpected type $unwrappedResult")
                }
            }
        }
    }
}
