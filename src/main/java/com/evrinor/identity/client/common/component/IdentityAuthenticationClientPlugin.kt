/*
 * Ktor client plugin that signs outgoing requests with the current device key and reacts to
 * identity-server challenges carried in response headers. Installing it wires two interceptors
 * into the client. A Render-phase request interceptor adds a detached signature of the body plus
 * user and device headers. An HttpSend interceptor sends a copy of each request and inspects the
 * answer. When the answer asks for the identity chain or a new ticket, the device is posted to the
 * matching endpoint, a verified ticket is stored through the shared ClientKeyManagement, and the
 * copy is sent again; requests flagged with the don't-sign attribute skip both interceptors' work.
 */
package com.evrinor.identity.client.common.component

import com.evrinor.common.client.components.KnownServerManagement
import com.evrinor.common.components.ClientKeyManagement
import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.general.CommonServerFailure
import com.evrinor.common.model.general.Result
import com.evrinor.common.model.general.Success
import com.evrinor.common.model.general.UseCaseFailure
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.CryptoSignatureValidationFailed
import com.evrinor.crypto.ppe.signatures.DetachedSignature
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.identity.common.components.EvriNorIdentityAuthentication
import com.evrinor.identity.common.components.EvriNorIdentityAuthentication.Companion.HEADER_DEVICE_PUBLIC_KEY
import com.evrinor.identity.common.components.EvriNorIdentityAuthentication.Companion.HEADER_REQUEST_IDENTITY_CHAIN
import com.evrinor.identity.common.components.EvriNorIdentityAuthentication.Companion.HEADER_REQUEST_NEW_TICKET
import com.evrinor.identity.common.components.EvriNorIdentityAuthentication.Companion.HEADER_SIGNATURE
import com.evrinor.identity.common.components.EvriNorIdentityAuthentication.Companion.HEADER_USER_ID
import com.evrinor.identity.common.components.EvriNorIdentityAuthentication.Companion.HEADER_USER_ID_VERSION
import com.evrinor.identity.common.endpoints.IdentityServerEndpoints
import com.evrinor.utils.conversion.toBase64String
import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory
import com.evrinor.utils.logging.simpleClassNameOrDefault
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.plugins.Sender
import io.ktor.client.plugins.plugin
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.utils.EmptyContent
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.TextContent
import io.ktor.http.takeFrom
import io.ktor.util.AttributeKey
import io.ktor.util.InternalAPI
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Holds the key store and JSON codec used by both interceptors; the instance built in prepare is
 * the one passed to install, so all requests of one client share it.
 */
class IdentityAuthenticationClientPlugin(val clientKeyManagement: ClientKeyManagement, val json: Json) : EvriNorIdentityAuthentication.ClientAuthentication {
    val logger: Logger =
        LoggerFactory.createLogger(IdentityAuthenticationClientPlugin::class.simpleClassNameOrDefault("IdentityRequestSigningDefault"))

    /**
     * Mutable builder filled by the install block; both fields start null, and prepare rejects a
     * missing key store with a RuntimeException and a missing Json with a NullPointerException
     * through the !! on json.
     */
    data class IdentityRequestSigningConfiguration(var clientKeyManagement: ClientKeyManagement? = null, var json: Json? = null)

    companion object Plugin : HttpClientPlugin<IdentityRequestSigningConfiguration, IdentityAuthenticationClientPlugin> {

        // Attribute key under which Ktor stores the plugin instance, so httpClient.plugin(Plugin)
        // can find it.
        override val key: AttributeKey<IdentityAuthenticationClientPlugin> =
            AttributeKey("IdentityRequestSigning")

        // Runs the caller's configuration block on a fresh configuration object and turns the
        // result into a plugin instance; for example, a block that sets only clientKeyManagement
        // fails at the json step.
        override fun prepare(block: IdentityRequestSigningConfiguration.() -> Unit): IdentityAuthenticationClientPlugin {
           with(
                IdentityRequestSigningConfiguration().apply(block)) {
               val clientKeyManagementLocal = clientKeyManagement ?: throw RuntimeException("Client key management is required for identity request signing")
               val jsonLocal = json!!
               return IdentityAuthenticationClientPlugin(clientKeyManagementLocal, jsonLocal)
            }
        }

        // Installing only registers the interceptors on the given client, so each client that
        // installs the plugin gets its own pair.
        override fun install(plugin: IdentityAuthenticationClientPlugin, scope: HttpClient) {
            plugin.handle(scope)
        }
    }

    /**
     * Builds the copy of the request that the HttpSend interceptor executes, up to three times for
     * one original call, and ties the copy's job to the original request's job.
     */
    @OptIn(ExperimentalCoroutinesApi::class, InternalAPI::class)
    private fun prepareSubRequest(
        request: HttpRequestBuilder
    ):
            HttpRequestBuilder {
        val subRequest =
            HttpRequestBuilder().takeFrom(request)

        // The cast assumes the copied execution context is a CompletableJob; any other Job type
        // fails here with a ClassCastException.
        val subRequestJob = subRequest.executionContext as CompletableJob
        // Keeps the sub request job open until the original request's job ends.
        CoroutineScope(subRequestJob).launch {
            request.executionContext.join()
        }
        // Complete the sub request job together with the original request
        request.executionContext.invokeOnCompletion(SubRequestJobCompleter(subRequestJob))
        return subRequest
    }

    /**
     * Uploads the current device as JSON to the identity chain endpoint on the host of the given
     * request, sending it straight through the sender. If the answer asks for a new ticket, a
     * ticket is fetched and the upload repeats, recursing for as long as the server keeps sending
     * that header. Any status other than 200 ends the flow with a RuntimeException, so the caller
     * never resends the original request after a failed upload.
     */
    private suspend fun Sender.provideChain(originalRequest: HttpRequestBuilder) {
        val supplyIdentityChainRequestBuilder = HttpRequestBuilder()
        // Same host as the original request, path of the identity chain endpoint.
        supplyIdentityChainRequestBuilder.url(IdentityChainUrlOnRequestHost(originalRequest))
        supplyIdentityChainRequestBuilder.method = HttpMethod.Post
        // The !! means a client with no current device fails here with a NullPointerException,
        // unlike the Render interceptor, which only logs a warning in that case.
        val device = clientKeyManagement.provideCurrentDevice()!!
        val jsonDevice = json.encodeToString(Device.serializer(), device)
        supplyIdentityChainRequestBuilder.setBody(TextContent(jsonDevice, ContentType.Application.Json))
        val identityProvisionCall = this.execute(supplyIdentityChainRequestBuilder)

        // The new-ticket header is checked before the status, so a response carrying it counts as
        // handled whatever its status code.
        if (identityProvisionCall.response.headers.contains(HEADER_REQUEST_NEW_TICKET)) {
            logger.debug("New ticket requested")
            requestNewTicket(this, originalRequest) //TODO possible chain of endless loop
            logger.debug("Providing chain with new ticket")
            // This call passes the chain builder rather than the original request. The next upload
            // takes its host from it, which is the host of the original request.
            provideChain(supplyIdentityChainRequestBuilder)
        } else {
            if (identityProvisionCall.response.status != HttpStatusCode.OK) {
                logger.error("Providing identity chain failed")
                throw RuntimeException("Providing identity chain failed")
            }
        }
    }

    /**
     * Fetches a fresh ticket from the identity server reported by KnownServerManagement, not from
     * the request's host, and stores it. A non-200 status throws before any body is read. The
     * answer is SignedData wrapping a Result; after the signature check the payload must be a
     * Success holding a Device, which goes to updateEvriNorTicket, while failure results rethrow
     * the exception they carry.
     */
    private suspend fun requestNewTicket(
        sender: Sender,
        requestThatNeedsTicket: HttpRequestBuilder
    ) {
        val requestNewTicketRequestBuilder = HttpRequestBuilder()
        val dontSign = requestThatNeedsTicket.attributes.getOrNull(DONT_SIGN_ATTRIBUTE_KEY) ?: false

        val (serverAddress, serverPublicKey) = KnownServerManagement.getIdentityServerWorkaround()
        requestNewTicketRequestBuilder.url(IdentityServerEndpoints.UserEndpoints.DevicesEndpoints.provideNewEvriNorTicket.withHost(serverAddress))
        requestNewTicketRequestBuilder.method = HttpMethod.Post
        val device = clientKeyManagement.provideCurrentDevice()!!
        val jsonDevice = json.encodeToString(Device.serializer(), device)
        requestNewTicketRequestBuilder.setBody(TextContent(jsonDevice, ContentType.Application.Json))
        val requestNewTicketCall = sender.execute(requestNewTicketRequestBuilder)
        if (requestNewTicketCall.response.status != HttpStatusCode.OK) {
            logger.error("Getting new ticket failed")
            throw RuntimeException("Getting new ticket failed")
        }
        logger.debug("Got new ticket")
        // The signed envelope is read before verification; only the verified string is then
        // decoded as a Result with cryptoJson.
        val signedData = requestNewTicketCall.response.body<SignedData<Result>>()
        // If the stored server key does not verify the envelope, the catch block reports the
        // failure, obtains a replacement key and verifies once more; a second
        // CryptoSignatureValidationFailed is not caught and leaves this method.
        val data: Device = try {
            val stringData = CryptoSignature.verifyAndReturnDataAsString(signedData, serverPublicKey)

            when (val unwrapped = cryptoJson.decodeFromString(Result.serializer(), stringData)) {
                is Success -> {
                    // Verify that data is of type Device instead of casting
                    unwrapped.data.let { if (it is Device) it else throw RuntimeException("Unexpected type $unwrapped")  }
                }
                is CommonServerFailure -> {
                    println(unwrapped.exception)
                    throw unwrapped.exception
                }

                is UseCaseFailure -> {
                    println("Use case exception !!! ------------------------------------------------------------------- !!!")
                    println(unwrapped.exception)
                    throw unwrapped.exception
                }
            }
        } catch (
            cryptoSignatureValidationFailed: CryptoSignatureValidationFailed
        ) {
            // Second and last attempt, checked with the key returned for the identity environment;
            // the decoding and type rules below match those in the try block.
            val newPublicKey: SignaturePublicKey = KnownServerManagement.reportChainFailureWorkaround(serverAddress, serverPublicKey, KnownServerManagement.EnvironmentType.IDENTITY)
            val stringData = CryptoSignature.verifyAndReturnDataAsString(signedData, newPublicKey)
            when (val unwrapped = cryptoJson.decodeFromString(Result.serializer(), stringData)) {
                is Success -> {
                    // Verify that data is of type Device instead of casting
                    unwrapped.data.let { if (it is Device) it else throw RuntimeException("Unexpected type $unwrapped")  }
                }
                is CommonServerFailure -> {
                    println(unwrapped.exception)
                    throw unwrapped.exception
                }

                is UseCaseFailure -> {
                    println("Use case exception !!! ------------------------------------------------------------------- !!!")
                    println(unwrapped.exception)
                    throw unwrapped.exception
                }
            }
        }
        // Only reached with a verified Device, so the stored ticket is never replaced by a failure
        // result.
        clientKeyManagement.updateEvriNorTicket(data)
    }

    /**
     * Registers both interceptors on the client. The HttpSend interceptor answers at most two
     * server challenges per call. After the first challenge it performs the required chain or
     * ticket steps and resends the copy. If the second answer asks for a new ticket, it fetches
     * one, uploads the chain and returns the third response as it is, without checking its
     * headers.
     */
    fun handle(
        httpClient: HttpClient
    ) {

        httpClient.plugin(HttpSend.Plugin).intercept { request: HttpRequestBuilder ->
            val dontSign = request.attributes.getOrNull(DONT_SIGN_ATTRIBUTE_KEY) ?: false
            if (dontSign) {
                execute(request)
            } else {
                // Signed requests are always sent as the copy, so every execute below reuses one
                // builder whose headers came from the original, including those added by the
                // Render interceptor, which runs in an earlier phase than HttpSend.
                val subRequest = prepareSubRequest(request)
                val call = execute(subRequest)
                when {
                    // The chain challenge is tested before the ticket challenge, so a response
                    // carrying both headers takes this branch; a new-ticket request on the retry
                    // is then served as in the next branch.
                    call.response.headers.contains(HEADER_REQUEST_IDENTITY_CHAIN) -> {
                        logger.debug("Identity chain requested")
                        // provideChain uses the original request only for its host; the upload
                        // itself is a separate POST.
                        provideChain(request)
                        logger.debug("Repeating request after chain was stored.")
                        val call2 = execute(subRequest)
                        if (call2.response.headers.contains(HEADER_REQUEST_NEW_TICKET)) {
                            logger.debug("New ticket requested")
                            requestNewTicket(this, request)
                            logger.debug("Providing chain with new ticket")
                            provideChain(request)
                            logger.debug("Executing original request")

                            execute(subRequest)
                        } else {
                            call2
                        }
                    }
                    // Example: the first answer carries only the new-ticket header, so the client
                    // fetches a ticket, uploads the chain and resends. It returns that second
                    // response unless it again asks for a ticket, in which case one more round
                    // runs and the third response is returned.
                    call.response.headers.contains(HEADER_REQUEST_NEW_TICKET) -> {
                        logger.debug("New ticket requested")
                        requestNewTicket(this, request)
                        logger.debug("Providing chain with new ticket")
                        provideChain(request)
                        val call2 = execute(subRequest)
                        if (call2.response.headers.contains(HEADER_REQUEST_NEW_TICKET)) {
                            logger.debug("New ticket requested")
                            requestNewTicket(this, request)
                            logger.debug("Providing chain with new ticket")
                            provideChain(request)
                            logger.debug("Executing original request")

                            execute(subRequest)
                        } else {
                            call2
                        }
                    }
                    else -> {
                        call
                    }
                }
            }
        }

        // Runs for every request passing through the client's request pipeline, with the payload
        // produced so far. The body is signed as text, so a ByteArray is decoded as UTF-8 and form
        // data is signed in the string form of its Parameters.
        httpClient.requestPipeline.intercept(HttpRequestPipeline.Phases.Render) { payload  ->
            val dontSign = this.context.attributes.getOrNull(DONT_SIGN_ATTRIBUTE_KEY) ?: false
            if (!dontSign) {
                // A missing device only logs a warning; the request then goes out with none of the
                // identity headers set below.
                if (clientKeyManagement.provideCurrentDevice() == null) {
                    logger.warn("No current device in authentication plugin")
                }
                clientKeyManagement.provideCurrentDevice()?.let { currentDevice ->
                    val keypair = clientKeyManagement.provideDeviceKeyPair()!!

                    val signature: DetachedSignature = when (payload) {
                        is String -> {
                            CryptoSignature.detachedSign(
                                payload,
                                keypair.secretKey
                            )
                        }

                        is ByteArray -> {
                            CryptoSignature.detachedSign(
                                payload.decodeToString(),
                                keypair.secretKey
                            )
                        }

                        is TextContent -> {
                            CryptoSignature.detachedSign(
                                payload.text,
                                keypair.secretKey
                            )
                        }

                        is FormDataContent -> {
                            CryptoSignature.detachedSign(
                                payload.formData.toString(),
                                keypair.secretKey
                            )
                        }

                        is EmptyContent -> {
                            // A body-less request is still signed, over the empty string, so every
                            // request with a current device carries a signature header.
                            CryptoSignature.detachedSign(
                                "",
                                keypair.secretKey
                            )
                        }
                        else -> {
                            // Any other payload type aborts the request rather than sending it
                            // unsigned.
                            throw RuntimeException("Unhandled signing case in identity request signing $payload")
                        }
                    }
                    // Binary values go out Base64-encoded; the user id and its version come from
                    // the current device, and the public key comes from the same key pair that
                    // produced the signature.
                    context.header(HEADER_SIGNATURE, signature.toBase64String())
                    context.header(HEADER_USER_ID, currentDevice.userId.id)
                    context.header(HEADER_USER_ID_VERSION, currentDevice.userId.version)
                    context.header(HEADER_DEVICE_PUBLIC_KEY, keypair.publicKey.data.toBase64String())
                }
            }
        }
    }

}
