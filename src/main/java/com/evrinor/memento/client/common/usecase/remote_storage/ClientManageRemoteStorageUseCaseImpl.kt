/*
 * Client side of the remote storage credentials use case: provider records are encrypted with the
 * device's sync symmetric key, then added, listed, renamed and deleted on the selected server, and
 * the hash of the stored records can be fetched. Each public operation runs its request inside
 * retryBlock. On each attempt it re-reads the environment to pick the identity or memento server
 * with its address and public key, sends through send, and passes the signed response to
 * verifyWithChainRecovery. A verified Success must carry the payload type that operation expects,
 * and any other Result is rethrown through throwFailure. Records leave the client only as
 * XChaCha20-Poly1305 ciphertext and are decrypted in retrieveRemoteStorageProviders with the same
 * key source.
 */
package com.evrinor.memento.client.common.usecase.remote_storage

import com.evrinor.common.architecture.HasHttpClient
import com.evrinor.common.client.components.KnownServerManagement
import com.evrinor.common.client.components.SERVER_ADDRESS_ATTRIBUTE_KEY
import com.evrinor.common.client.components.SERVER_PUBLIC_KEY_ATTRIBUTE_KEY
import com.evrinor.common.components.ClientKeyManagement
import com.evrinor.common.model.general.CommonServerFailure
import com.evrinor.common.model.general.Result
import com.evrinor.common.model.general.Success
import com.evrinor.common.model.general.TransmittableHash
import com.evrinor.common.model.general.UseCaseFailure
import com.evrinor.common.routing.RouteEntry
import com.evrinor.common.util.retryBlock
import com.evrinor.crypto.ppe.aead.NoAssociatedData
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionData
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionNonce
import com.evrinor.crypto.ppe.aead.SymmetricEncryptedData
import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.CryptoSignatureValidationFailed
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.AssociatedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.identity.common.endpoints.MementoServerEndpoints
import com.evrinor.kotlin.crypto.aead.AuthenticatedEncryptionWithAssociatedData
import com.evrinor.kotlin.crypto.aead.crypto_aead_xchacha20poly1305_ietf_NPUBBYTES
import com.evrinor.kotlin.crypto.util.LibsodiumRandom
import com.evrinor.kotlin.crypto.util.decodeFromUByteArray
import com.evrinor.kotlin.crypto.util.encodeToUByteArray
import com.evrinor.memento.common.usecase.remote_storage.AddRemoteStorageRequest
import com.evrinor.memento.common.usecase.remote_storage.EncryptedProvidersRecordsCollection
import com.evrinor.memento.common.usecase.remote_storage.EncryptedRemoteStorageProviderRecord
import com.evrinor.memento.common.usecase.remote_storage.ManageRemoteStorageCredentialsUseCase
import com.evrinor.memento.common.usecase.remote_storage.RegisteredProviderCredentialsIdAndCurrentHash
import com.evrinor.memento.common.usecase.remote_storage.RemoteStorageProviderRecord
import com.evrinor.memento.common.usecase.remote_storage.UpdateRemoteStorageRequest
import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

val logger: Logger = LoggerFactory.createLogger("ClientManageRemoteStorageUseCaseImpl")

/**
 * Registers the implementation as a singleton, so every injection of the client interface shares
 * one instance built from the container's ClientKeyManagement, HttpClient and
 * KnownServerManagement.
 */
fun DI.MainBuilder.clientAddRemoteStorageCredentialsUseCaseDI() {
    bind<ManageRemoteStorageCredentialsUseCase.ManageRemoteStorageCredentialsUseCaseClient> {
        singleton {
            ClientManageRemoteStorageUseCaseImpl(
                instance<ClientKeyManagement>(),
                instance<HttpClient>(),
                instance<KnownServerManagement>()
            )
        }
    }
}

/**
 * Holds no mutable state of its own: keys and the current device come from clientKeyManagement,
 * and server selection comes from knownServerManagement each time it is needed.
 */
class ClientManageRemoteStorageUseCaseImpl(
    private val clientKeyManagement: ClientKeyManagement,
    override val httpClient: HttpClient,
    private val knownServerManagement: KnownServerManagement,
) :
    ManageRemoteStorageCredentialsUseCase.ManageRemoteStorageCredentialsUseCaseClient, HasHttpClient {

    /**
     * Builds the envelope the server stores: JSON plaintext encrypted under the sync key,
     * serialized NoAssociatedData as associated data, and a fresh nonce. All three are kept
     * together so retrieveRemoteStorageProviders can decrypt with them.
     */
    private fun encryptProviderRecord(remoteStorageProvider: RemoteStorageProviderRecord): EncryptedRemoteStorageProviderRecord {
        // The non-null assertion means that with no sync key this throws NullPointerException
        // before anything is encrypted or sent.
        val encryptionKey = clientKeyManagement.provideSyncSymmetricKey()!!


        val sanitizedRemoteStorageProvider = if (!remoteStorageProvider.shareable) {
            // Records that are not shareable are stored with their third field cleared
            remoteStorageProvider.copy(
                remoteStorageProvider.component1(),
                remoteStorageProvider.component2(),
                null
            )
        } else {
            // Shareable records are encrypted unchanged, third field included.
            remoteStorageProvider
        }

        // The plaintext is the record's JSON as bytes. Retrieval reverses this with
        // decodeFromString on the decrypted bytes, so both sides must use cryptoJson and the same
        // serializer.
        val preparedData = cryptoJson.encodeToString(RemoteStorageProviderRecord.serializer(), sanitizedRemoteStorageProvider)
            .encodeToUByteArray()
        // Associated data is authenticated but not encrypted. The identical bytes go to the cipher
        // and into AssociatedData below, because decryption must be given the same bytes or
        // authentication fails.
        val preparedAssociatedData = cryptoJson.encodeToString(NoAssociatedData.serializer(), NoAssociatedData)
            .encodeToUByteArray()
        // A new random nonce of the XChaCha20-Poly1305 nonce size (24 bytes in libsodium) is drawn
        // on every call, so encrypting the same record twice gives different ciphertexts. The
        // nonce is stored beside the ciphertext because decryption needs it.
        val nonce = SymmetricAuthenticatedEncryptionNonce(
            LibsodiumRandom.buf(
                crypto_aead_xchacha20poly1305_ietf_NPUBBYTES
            )
        )
        // The type parameters tag the envelope with the plaintext and associated data types; the
        // bytes themselves come from the xChaCha20Poly1305IetfEncrypt call.
        val encryptedProviderCredentials =
            SymmetricAuthenticatedEncryptionData<RemoteStorageProviderRecord, NoAssociatedData>(
                SymmetricEncryptedData(
                    AuthenticatedEncryptionWithAssociatedData.xChaCha20Poly1305IetfEncrypt(
                        preparedData,
                        preparedAssociatedData,
                        nonce.use(),
                        encryptionKey.data,
                    )
                ),
                AssociatedData(preparedAssociatedData),
                nonce
            )

        return EncryptedRemoteStorageProviderRecord(
            encryptedProviderCredentials
        )
    }

    /**
     * User ID and ciphertext are computed once before retryBlock, so every attempt posts the same
     * encrypted record with the same nonce. A missing current device throws NullPointerException
     * before any request is made.
     */
    override suspend fun addRemoteStorageProvider(
        remoteStorageProvider: RemoteStorageProviderRecord
    ): RegisteredProviderCredentialsIdAndCurrentHash {
        val userId = clientKeyManagement.provideCurrentDevice()!!.userId
        val encryptedStorageProviderCredentials = encryptProviderRecord(
            remoteStorageProvider
        )
        return retryBlock(
            {
                // The environment is read inside the attempt, so a retry uses whatever environment
                // and server knownServerManagement holds at that moment.
                val environment = knownServerManagement.mementoEnvironment
                // IDENTITY targets the identity server and MEMENTO the memento server. Either
                // result destructures into the base address and the public key the response is
                // verified against.
                val (serverAddress, serverPublicKey) = when (environment.environmentType) {
                    KnownServerManagement.EnvironmentType.IDENTITY -> knownServerManagement.getIdentityServer()
                    KnownServerManagement.EnvironmentType.MEMENTO -> knownServerManagement.getMementoServer()
                }
                val routeEntry = MementoServerEndpoints.MementoUserEndpoints.MementoRemoteStorageEndpoints.addRemoteStorage
                val response = post(
                    serverAddress = serverAddress,
                    routeEntry = routeEntry,
                    requestBody = AddRemoteStorageRequest(userId, encryptedStorageProviderCredentials),
                    serverPublicKey = serverPublicKey
                )
                // The signed body is verified against the chosen key, with one recovery on
                // signature failure, and only the verified string is decoded into a Result.
                val result = response.body<SignedData<Result>>().verifyWithChainRecovery(environment, serverAddress, serverPublicKey)
                when (result) {
                    is Success -> {
                        val data = result.data
                        // A Success whose data is not
                        // RegisteredProviderCredentialsIdAndCurrentHash throws RuntimeException
                        // naming the Result, inside the attempt.
                        return@retryBlock if (data is RegisteredProviderCredentialsIdAndCurrentHash) {
                            data
                        } else {
                            throw RuntimeException("Unexpected type $result")
                        }
                    }

                    else -> throwFailure(result)
                }
            },
            { addRemoteStorageProviderRetryFilter(this) },
            { addRemoteStorageProviderExceptionHandler(this) }
        )
    }

    /**
     * Downloads every encrypted record for the current user and decrypts each one, keeping the
     * server's map keys, so an empty collection yields an empty map. Any exception while
     * decrypting or decoding one record aborts the whole attempt, not just that entry.
     */
    override suspend fun retrieveRemoteStorageProviders(): Map<String, RemoteStorageProviderRecord> {
        // The second lambda's receiver is the caught exception, classified by
        // shouldRetryProvidersCredentials; the third rethrows it through
        // mapProvidersCredentialsException. Both are Exception extensions, which fixes that
        // receiver type.
        return retryBlock(
            {
                val environment = knownServerManagement.mementoEnvironment
                // Here the user ID is read per attempt inside the route arguments, so a missing
                // current device throws NullPointerException inside retryBlock rather than before
                // it, unlike add, delete and rename.
                val routeEntry = MementoServerEndpoints.MementoUserEndpoints.MementoRemoteStorageEndpoints.getAllRemoteStorageCredentials
                    .arguments(
                        "userId" to clientKeyManagement
                            .provideCurrentDevice()!!
                            .userId
                            .id
                    )
                val (serverAddress, serverPublicKey) = when (environment.environmentType) {
                    KnownServerManagement.EnvironmentType.IDENTITY -> knownServerManagement.getIdentityServer()
                    KnownServerManagement.EnvironmentType.MEMENTO -> knownServerManagement.getMementoServer()
                }

                val response = get(
                    serverAddress = serverAddress,
                    routeEntry = routeEntry,
                    serverPublicKey = serverPublicKey
                )
                val result =
                    response.body<SignedData<Result>>().verifyWithChainRecovery(environment, serverAddress, serverPublicKey)
                val encryptedProvidersRecordsCollection = when (result) {
                    is Success -> {
                        val data = result.data
                        if (data is EncryptedProvidersRecordsCollection) {
                            data
                        } else {
                            throw RuntimeException("Unexpected type $result")
                        }
                    }

                    else -> throwFailure(result)
                }
                // return@retryBlock makes the decrypted map the attempt's result. Decryption runs
                // inside the block, so its failures are raised within retryBlock just like request
                // failures.
                return@retryBlock encryptedProvidersRecordsCollection.records.mapValues {
                    val encryptedRecord = it.value.credentials
                    // The sync key is fetched again for each record. A null key throws at the
                    // first record, while an empty collection never asks for the key at all.
                    val key = clientKeyManagement.provideSyncSymmetricKey()!!
                    // Decryption uses the nonce and associated data stored in the envelope, which
                    // encryptProviderRecord set to a fresh nonce and serialized NoAssociatedData.
                    val decryptedByteArray =
                        AuthenticatedEncryptionWithAssociatedData.xChaCha20Poly1305IetfDecrypt(
                            encryptedRecord.encryptedData.data,
                            encryptedRecord.associatedData.data,
                            encryptedRecord.nonce.use(),
                            key.data
                        )
                    // The plaintext is the JSON written by encryptProviderRecord, so non-shareable
                    // records come back with their third field null.
                    val preparedData = cryptoJson.decodeFromString(
                        RemoteStorageProviderRecord.serializer(),
                        decryptedByteArray.decodeFromUByteArray()
                    )
                    //We don't care about associated data at the moment
                    val decodedPreparedAssociatedData = cryptoJson.decodeFromString(
                        NoAssociatedData.serializer(),
                        encryptedRecord.associatedData.data.decodeFromUByteArray()
                    )
                    preparedData
                }
            },
            { shouldRetryProvidersCredentials() },
            { mapProvidersCredentialsException() }
        )
    }

    /**
     * Deletes one record by its ID. Only the hash field of the returned TransmittableHash reaches
     * the caller; it is read after retryBlock returns.
     */
    override suspend fun deleteRemoteStorageProviderRecord(providerCredentialsId: String): HashedData {
        val userId = clientKeyManagement.provideCurrentDevice()!!.userId
        return retryBlock(
            {
                val environment = knownServerManagement.mementoEnvironment
                val (serverAddress, serverPublicKey) = when (environment.environmentType) {
                    KnownServerManagement.EnvironmentType.IDENTITY -> knownServerManagement.getIdentityServer()
                    KnownServerManagement.EnvironmentType.MEMENTO -> knownServerManagement.getMementoServer()
                }
                // The route is filled with the current user's ID and the record ID exactly as
                // passed in.
                val routeEntry = MementoServerEndpoints.MementoUserEndpoints.MementoRemoteStorageEndpoints.deleteRecords
                    .arguments("userId" to userId.id)
                    .arguments("storageId" to providerCredentialsId)
                val response = delete(
                    serverAddress = serverAddress,
                    routeEntry = routeEntry,
                    serverPublicKey = serverPublicKey
                )
                val result =
                    response.body<SignedData<Result>>().verifyWithChainRecovery(environment, serverAddress, serverPublicKey)
                return@retryBlock when (result) {
                    is Success -> {
                        val data = result.data
                        if (data is TransmittableHash) {
                            data
                        } else {
                            throw RuntimeException("Unexpected type $result")
                        }
                    }

                    else -> throwFailure(result)
                }

            },
            { deleteRemoteStorageProviderRecordRetryFilter(this) },
            { deleteRemoteStorageProviderRecordExceptionHandler(this) }
        ).hash
    }

    /**
     * Replaces the stored record with a new encryption of the given record via PATCH and returns
     * the resulting hash. As in add, encryption happens once, so every retry sends the same
     * ciphertext.
     */
    override suspend fun renameRemoteStorageProviderRecord(
        storageProviderId: String,
        remoteStorageProvider: RemoteStorageProviderRecord
    ): HashedData {
        val userId = clientKeyManagement.provideCurrentDevice()!!.userId
        val encryptedStorageProviderCredentials = encryptProviderRecord(
            remoteStorageProvider
        )
        return retryBlock(
            {
                val environment = knownServerManagement.mementoEnvironment
                val (serverAddress, serverPublicKey) = when (environment.environmentType) {
                    KnownServerManagement.EnvironmentType.IDENTITY -> knownServerManagement.getIdentityServer()
                    KnownServerManagement.EnvironmentType.MEMENTO -> knownServerManagement.getMementoServer()
                }

                val routeEntry = MementoServerEndpoints.MementoUserEndpoints.MementoRemoteStorageEndpoints
                    .updateStorage
                    .arguments("userId" to userId.id)
                    .arguments("storageId" to storageProviderId)
                val response = patch(
                    serverAddress = serverAddress,
                    routeEntry = routeEntry,
                    requestBody = UpdateRemoteStorageRequest(userId, encryptedStorageProviderCredentials),
                    serverPublicKey = serverPublicKey
                )
                val result =
                    response.body<SignedData<Result>>().verifyWithChainRecovery(environment, serverAddress, serverPublicKey)
                return@retryBlock when (result) {
                    is Success -> {
                        val data = result.data
                        if (data is TransmittableHash) {
                            data
                        } else {
                            throw RuntimeException("Unexpected type $result")
                        }
                    }

                    else -> throwFailure(result)
                }
            },
            { renameRecordRetryFilter(this) },
            { renameRecordExceptionMapper(this) }
        ).hash
    }

    /**
     * Unlike delete and rename, this returns the whole TransmittableHash rather than only its hash
     * field.
     */
    override suspend fun getCurrentRemoteStorageRecordsHash(): TransmittableHash {
        return retryBlock(
            {
                val environment = knownServerManagement.mementoEnvironment
                val routeEntry = MementoServerEndpoints.MementoUserEndpoints.MementoRemoteStorageEndpoints.getAllRecordsHash
                    .arguments(
                        "userId" to clientKeyManagement
                            .provideCurrentDevice()!!
                            .userId
                            .id
                    )
                val (serverAddress, serverPublicKey) = when (environment.environmentType) {
                    KnownServerManagement.EnvironmentType.IDENTITY -> knownServerManagement.getIdentityServer()
                    KnownServerManagement.EnvironmentType.MEMENTO -> knownServerManagement.getMementoServer()
                }
                val response = get(
                    serverAddress = serverAddress,
                    routeEntry = routeEntry,
                    serverPublicKey = serverPublicKey
                )
                val result =
                    response.body<SignedData<Result>>().verifyWithChainRecovery(environment, serverAddress, serverPublicKey)
                return@retryBlock when (result) {
                    is Success -> {
                        val data = result.data
                        if (data is TransmittableHash) {
                            data
                        } else {
                            throw RuntimeException("Unexpected type $result")
                        }
                    }

                    else -> throwFailure(result)
                }

            },
            { currentRecordsHashRetryFilter(this) },
            { currentRecordsHashExceptionMapper(this) }
        )

    }

    // Builds the request against the given server and tags it with the server address and public key
    private suspend fun send(
        method: HttpMethod,
        serverAddress: String,
        routeEntry: RouteEntry,
        serverPublicKey: SignaturePublicKey,
        configure: HttpRequestBuilder.() -> Unit = {}
    ): HttpResponse {
        // A new builder is made per call, so no request state is shared between calls or retries.
        val builder = HttpRequestBuilder()
        // withHost combines the route's path with the chosen server address, and the result is
        // parsed into the builder's URL.
        builder.url.takeFrom(routeEntry.withHost(serverAddress))
        // configure runs after the URL is set and before the attributes and method. A body or
        // content type it sets is kept, but any method it sets is overwritten at the end.
        builder.configure()
        // The server's public key and address travel as request attributes that components of
        // httpClient can read. They are put after configure, so these values win over anything
        // configure stored under the same keys.
        builder.attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, serverPublicKey)
        builder.attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, serverAddress)
        builder.method = method
        // execute() without a block returns the response, and callers then read it with body().
        return HttpStatement(builder, httpClient).execute()
    }

    /**
     * Declared inline with a reified T so that setBody keeps the full type information of the
     * request body.
     */
    private suspend inline fun <reified T : Any> post(
        serverAddress: String,
        routeEntry: RouteEntry,
        requestBody: T,
        serverPublicKey: SignaturePublicKey
    ): HttpResponse = send(HttpMethod.Post, serverAddress, routeEntry, serverPublicKey) {
        setBody(requestBody)
        contentType(ContentType.Application.Json)
    }

    private suspend inline fun <reified T : Any> patch(
        serverAddress: String,
        routeEntry: RouteEntry,
        requestBody: T,
        serverPublicKey: SignaturePublicKey
    ): HttpResponse = send(HttpMethod.Patch, serverAddress, routeEntry, serverPublicKey) {
        setBody(requestBody)
        contentType(ContentType.Application.Json)
    }

    /**
     * GET and DELETE carry no body, so they rely on the default empty configure.
     */
    private suspend fun get(
        serverAddress: String,
        routeEntry: RouteEntry,
        serverPublicKey: SignaturePublicKey
    ): HttpResponse = send(HttpMethod.Get, serverAddress, routeEntry, serverPublicKey)

    private suspend fun delete(
        serverAddress: String,
        routeEntry: RouteEntry,
        serverPublicKey: SignaturePublicKey
    ): HttpResponse = send(HttpMethod.Delete, serverAddress, routeEntry, serverPublicKey)

    // On a signature failure the chain failure is reported and the response is verified again with the returned key
    private suspend fun SignedData<Result>.verifyWithChainRecovery(
        environment: KnownServerManagement.ServerEnvironment,
        serverAddress: String,
        serverPublicKey: SignaturePublicKey
    ): Result {
        // Example: if the response does not verify with the stored key, reportChainFailure is
        // called with the address and that key, and the key it returns is used for a second
        // verification. A failure there propagates out of this method; other exception types are
        // not caught here at all.
        return try {
            decodeResult(CryptoSignature.verifyAndReturnDataAsString(this, serverPublicKey))
        } catch (failed: CryptoSignatureValidationFailed) {
            val newPublicKey = environment.reportChainFailure(serverAddress, serverPublicKey)
            decodeResult(CryptoSignature.verifyAndReturnDataAsString(this, newPublicKey))
        }
    }

    /**
     * Decodes the verified string with Result's serializer; the concrete subtype, Success or a
     * failure, comes from the JSON itself.
     */
    private fun decodeResult(stringData: String): Result {
        return cryptoJson.decodeFromString(Result.serializer(), stringData)
    }

    /**
     * The Nothing return type lets this stand as a when branch of any type. CommonServerFailure
     * and UseCaseFailure rethrow the exception they carry, and any other Result, Success included,
     * throws NoWhenBranchMatchedException.
     */
    private fun throwFailure(result: Result): Nothing {
        when (result) {
            is CommonServerFailure -> {
                println(result.exception)
                throw result.exception
            }

            is UseCaseFailure -> {
                println("Use case exception !!! ------------------------------------------------------------------- !!!")
                println(result.exception)
                throw result.exception
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }
}
