/*
 * Resolves the identity and memento server addresses to signature public keys validated against
 * the root key, caches them per environment, and sends signed HTTP calls to those servers. Each
 * environment's cache is filled lazily on the first lookup by challenging the configured address.
 * A route helper sends one request, tags it with the expected address and key as request
 * attributes, and verifies the signed response with the cached key. If that check fails,
 * reportChainFailure re-fetches the key, overwrites the cache and verifies the same response
 * again. On construction the instance installs its lookup and failure-report functions in the
 * companion, so code holding no reference to the instance can still call them.
 */
package com.evrinor.common.client.components

import com.evrinor.common.architecture.Component
import com.evrinor.common.architecture.HasHttpClient
import com.evrinor.common.deployment.IdentityServerAddressProvider
import com.evrinor.common.deployment.MementoServerAddressProvider
import com.evrinor.common.deployment.getRootSignaturePublicKey
import com.evrinor.common.model.crypto.validateAndGetLastPublicKey
import com.evrinor.common.model.general.Result
import com.evrinor.common.model.general.verifyAndDeserialize
import com.evrinor.common.routing.RouteEntry
import com.evrinor.common.usecase.identity.ServerIdentityUseCase
import com.evrinor.crypto.ppe.signatures.CryptoSignatureValidationFailed
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.utils.logging.LoggerFactory
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.delete
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.util.AttributeKey

/**
 * Request attribute keys under which every helper stores the address and key the response is
 * expected to come from.
 */
val SERVER_ADDRESS_ATTRIBUTE_KEY = AttributeKey<String>("ExpectedServerAddress")
val SERVER_PUBLIC_KEY_ATTRIBUTE_KEY = AttributeKey<SignaturePublicKey>("ExpectedServerPublicKey")

class KnownServerManagement(
    private val getServerIdentityChainUseCase: ServerIdentityUseCase.ClientGetServerIdentityChainUseCase,
    private val identityServerAddressProvider: IdentityServerAddressProvider,
    private val mementoServerAddressProvider: MementoServerAddressProvider,
) : Component {
    private val logger = LoggerFactory.createLogger(this::class.simpleName!!)

    // The hooks capture this instance, so calls through them read and update this instance's maps
    // rather than those of instances built earlier.
    init {
        getIdentityServerWorkaround = {
            getIdentityServer()
        }

        reportChainFailureWorkaround = { serverAddress: String, serverPublicKey: SignaturePublicKey, environmentType: EnvironmentType ->
            reportChainFailure(serverAddress, serverPublicKey, environmentType)
        }
    }


    // Selects which cache map and which configured address a lookup or key refresh uses.
    enum class EnvironmentType {
        IDENTITY,
        MEMENTO
    }

    companion object {
        const val serverManagementStorageKey = "ServerManagement"

        // Replaced by the latest constructed instance
        var getIdentityServerWorkaround: suspend () -> Pair<String, SignaturePublicKey> = {
            throw RuntimeException("Hack not initialized yet (auth plugin workaround)")
        }
            /**
             * Only the containing class assigns this, in its init block; until an instance exists,
             * calling the hook throws.
             */
            private set


        /**
         * Takes the same arguments as reportChainFailure and returns the re-verified key; it
         * follows the same default and setter rules as the hook above.
         */
        var reportChainFailureWorkaround:
                    suspend (
                    serverAddress: String,
                    serverPublicKey: SignaturePublicKey,
                    environmentType: EnvironmentType
                    ) -> SignaturePublicKey =
            { _, _, _ ->
                throw RuntimeException("Hack not initialized yet (auth plugin workaround)")
            }
            private set
    }


    // Map from address to verified key, one map per environment; entries are added or overwritten
    // but never removed.
    private val knownIdentityServerMap: MutableMap<String, SignaturePublicKey> = mutableMapOf()
    private val knownMementoServerMap: MutableMap<String, SignaturePublicKey> = mutableMapOf()

    // Declared inner so the helpers can reach the outer instance's lookups and caches; subclasses
    // only choose the environment type.
    inner abstract class ServerEnvironment {
        abstract val environmentType: EnvironmentType


        // The qualified this is needed because the outer method has the same name and takes an
        // extra environment argument.
        suspend fun reportChainFailure(serverAddress: String, serverPublicKey: SignaturePublicKey): SignaturePublicKey {
            return this@KnownServerManagement.reportChainFailure(serverAddress, serverPublicKey, environmentType)
        }

        // On a signature failure the server key is refreshed once and the same response is verified again
        suspend inline fun <reified T> serverChainHandler(block: (String, SignaturePublicKey) -> SignedData<Result>): T {
            // Fills the environment's cache on first use, then returns the configured address
            // together with its cached key.
            val (server, publicKey) = when (environmentType) {
                EnvironmentType.IDENTITY -> getIdentityServer()
                EnvironmentType.MEMENTO -> getMementoServer()
            }
            // Exceptions from block, such as network or decoding errors, pass through unchanged;
            // only signature failures are caught below.
            val firstTryResult: SignedData<Result> = block(server, publicKey)
            val data: T = try {
                firstTryResult.verifyAndDeserialize(publicKey)
            } catch (signatureValidationException: CryptoSignatureValidationFailed) {
                // Re-challenges the same address and overwrites the cached key, so later calls in
                // this environment start with the new key.
                val newPublicKey = reportChainFailure(server, publicKey)
                // A second signature failure is not caught and reaches the caller.
                firstTryResult.verifyAndDeserialize(newPublicKey)
            }
            return data
        }

        // The caller's block receives the chosen address and key, and the URL is built from the
        // route entry and that address.
        suspend inline fun <reified T> HasHttpClient.getUsingRouteEntry(
            routeEntry: RouteEntry,
            block: HttpRequestBuilder.(String?, SignaturePublicKey?) -> Unit = { _, _ -> }
        ): T {
            return serverChainHandler { serverAddress, serverPublicKey ->
                httpClient.get(routeEntry.withHost(serverAddress)) {
                    block(serverAddress, serverPublicKey)
                    // These are set after the caller's block runs, so they replace any values the
                    // block put under the same keys.
                    attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, serverPublicKey)
                    attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, serverAddress)
                }.body<SignedData<Result>>()
            }

        }

        // Same flow as the GET helper, with the body marked as JSON.
        suspend inline fun <reified T> HasHttpClient.postUsingRouteEntry(
            routeEntry: RouteEntry,
            block: HttpRequestBuilder.(String?, SignaturePublicKey?) -> Unit = { _, _ -> }
        ): T {
            return serverChainHandler { serverAddress, serverPublicKey ->
                httpClient.post(routeEntry.withHost(serverAddress)) {
                    block(serverAddress, serverPublicKey)
                    // This is set after the block, so a content type set by the block is replaced
                    // with JSON.
                    contentType(ContentType.Application.Json)
                    attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, serverPublicKey)
                    attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, serverAddress)
                }.body<SignedData<Result>>()
            }

        }

        // Same flow as the GET helper; no content type is set.
        suspend inline fun <reified T> HasHttpClient.deleteUsingRouteEntry(
            routeEntry: RouteEntry,
            block: HttpRequestBuilder.(String?, SignaturePublicKey?) -> Unit = { _, _ -> }
        ): T {
            return serverChainHandler { serverAddress, serverPublicKey ->
                httpClient.delete(routeEntry.withHost(serverAddress)) {
                    block(serverAddress, serverPublicKey)
                    attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, serverPublicKey)
                    attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, serverAddress)
                }.body<SignedData<Result>>()
            }

        }

        // Same flow as the POST helper: JSON content type first, then the expected-server
        // attributes.
        suspend inline fun <reified T> HasHttpClient.patchUsingRouteEntry(
            routeEntry: RouteEntry,
            block: HttpRequestBuilder.(String?, SignaturePublicKey?) -> Unit = { _, _ -> }
        ): T {
            return serverChainHandler { serverAddress, serverPublicKey ->
                httpClient.patch(routeEntry.withHost(serverAddress)) {
                    block(serverAddress, serverPublicKey)
                    contentType(ContentType.Application.Json)
                    attributes.put(SERVER_PUBLIC_KEY_ATTRIBUTE_KEY, serverPublicKey)
                    attributes.put(SERVER_ADDRESS_ATTRIBUTE_KEY, serverAddress)
                }.body<SignedData<Result>>()
            }

        }

    }




    inner class IdentityServerEnvironment : ServerEnvironment() {
        override val environmentType: EnvironmentType = EnvironmentType.IDENTITY
    }

    // A single environment object per manager, reused by every identityServerEnvironment call.
    val identityEnvironment = IdentityServerEnvironment()

    inner class MementoServerEnvironment : ServerEnvironment() {
        override val environmentType: EnvironmentType = EnvironmentType.MEMENTO
    }

    val mementoEnvironment = MementoServerEnvironment()


    // Challenges the configured identity address, validates the returned chain against the root
    // key down to its last key, and caches that key under the address. A null chain result fails
    // at the !!.
    private suspend fun populateIdentityMap() {
        val knownStartingServer: String = identityServerAddressProvider.identityServerAddress
        val identityServerAddressIdentity = getServerIdentityChainUseCase.challengeAndVerify(knownStartingServer)
        val identityServerSignaturePublicKey =
            identityServerAddressIdentity!!.validateAndGetLastPublicKey(getRootSignaturePublicKey())
        knownIdentityServerMap[knownStartingServer] = identityServerSignaturePublicKey
    }

    // Same steps as populateIdentityMap, using the memento address and map.
    private suspend fun populateMementoMap() {
        val knownStartingServer: String = mementoServerAddressProvider.mementoServerAddress
        val mementoServerAddressIdentity = getServerIdentityChainUseCase.challengeAndVerify(knownStartingServer)
        val mementoServerSignaturePublicKey = mementoServerAddressIdentity!!.validateAndGetLastPublicKey(getRootSignaturePublicKey())
        knownMementoServerMap[knownStartingServer] = mementoServerSignaturePublicKey
    }

    // Example: on the first call the map is empty, so the configured address is challenged and its
    // key cached. Later calls return the cached key with no network call until reportChainFailure
    // replaces it.
    suspend fun getIdentityServer(): Pair<String, SignaturePublicKey> {
        if (knownIdentityServerMap.isEmpty()) {
            populateIdentityMap()
        }
        return Pair(identityServerAddressProvider.identityServerAddress, knownIdentityServerMap[identityServerAddressProvider.identityServerAddress]!!)
    }

    // Memento counterpart, with its own map and address provider.
    suspend fun getMementoServer(): Pair<String, SignaturePublicKey> {
        if (knownMementoServerMap.isEmpty()) {
            populateMementoMap()
        }
        return Pair(mementoServerAddressProvider.mementoServerAddress, knownMementoServerMap[mementoServerAddressProvider.mementoServerAddress]!!)
    }


    // Challenges the given address, which need not be the configured one, and stores the result
    // under that address. The old key is only logged and is not compared with the new one.
    suspend fun reportChainFailure(
        serverAddress: String,
        serverPublicKey: SignaturePublicKey,
        environmentType: EnvironmentType
    ): SignaturePublicKey {
        logger.debug("Reverifying server ${serverAddress} with old key $serverPublicKey")
        val serverIdentity = getServerIdentityChainUseCase.challengeAndVerify(serverAddress)
        val updatedServerSignaturePublicKey = serverIdentity!!.validateAndGetLastPublicKey(getRootSignaturePublicKey())
        when (environmentType) {
            EnvironmentType.IDENTITY -> knownIdentityServerMap[serverAddress] = updatedServerSignaturePublicKey
            EnvironmentType.MEMENTO -> knownMementoServerMap[serverAddress] = updatedServerSignaturePublicKey
        }
        return updatedServerSignaturePublicKey
    }


    // Runs block with the identity environment as receiver, so the route helpers inside it use the
    // identity map. Because the function is inline, block may suspend when it is called from a
    // suspend function.
    inline fun <T> identityServerEnvironment(block: IdentityServerEnvironment.() -> T): T {
        return block(identityEnvironment)
    }

    // Memento counterpart, which makes the helpers inside block use the memento map.
    inline fun <T> mementoServerEnvironment(block: MementoServerEnvironment.() -> T): T {
        return block(mementoEnvironment)
    }
}
