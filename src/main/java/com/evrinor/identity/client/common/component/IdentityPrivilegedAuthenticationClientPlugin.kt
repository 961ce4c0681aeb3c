/*
 * Signs outgoing request bodies and supplies the server with an identity chain when it asks for
 * one. In the Render phase of the request pipeline, the body is reduced to a string and signed
 * with the key pair's secret key, and the request gets a signature header, a version header and
 * the base64 public key. An HttpSend interceptor runs each request through a copy. If the response
 * carries the chain-request header, the interceptor posts the serialized chain to a sibling
 * endpoint built from the request path, then sends the copy once more. prepare builds the plugin
 * from the configuration block, and install wires both interceptors into the client.
 */
package com.evrinor.identity.client.common.component

import com.evrinor.common.model.crypto.ServerIdentityChainWithPermissions
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignatureKeyPair
import com.evrinor.identity.common.components.EvriNorIdentityAuthentication
import com.evrinor.identity.common.components.EvriNorIdentityPrivilegedAuthentication
import com.evrinor.identity.common.endpoints.IdentityServerEndpoints
import com.evrinor.utils.conversion.toBase64String
import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory
import com.evrinor.utils.logging.simpleClassNameOrDefault
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.call.HttpClientCall
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.Sender
import io.ktor.client.plugins.plugin
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.utils.EmptyContent
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.TextContent
import io.ktor.http.encodedPath
import io.ktor.util.AttributeKey
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import org.kodein.di.DirectDIAware
import org.kodein.di.instance

/**
 * Installs the plugin with the given key pair and chain and takes Json from the DI container, so
 * callers need not fill the configuration block by hand.
 */
public fun HttpClientConfig<*>.installPrivilegedAuth(
    di: DirectDIAware,
    signatureKeyPair: SignatureKeyPair,
    chainWithPermissions: ServerIdentityChainWithPermissions
) {
    install(IdentityPrivilegedAuthenticationClientPlugin.Plugin) {
        this.signatureKeyPair = signatureKeyPair
        this.chainWithPermissions = chainWithPermissions
        this.json = di.instance<Json>()
    }
}

/**
 * A Ktor plugin for identity that allows privileged authenticated users to provide privileged request.
 */
class IdentityPrivilegedAuthenticationClientPlugin(val signatureKeyPair: SignatureKeyPair, val chainWithPermissions: ServerIdentityChainWithPermissions, val json: Json) : EvriNorIdentityAuthentication.ClientAuthentication {

    val logger: Logger = LoggerFactory.createLogger(IdentityPrivilegedAuthenticationClientPlugin::class.simpleClassNameOrDefault("IdentityRequestSigningDefault"))
    /**
     * Fields start as null so the install block can set them in any order; prepare checks them
     * before the plugin is built.
     */
    data class IdentityRequestSigningConfiguration(var chainWithPermissions: ServerIdentityChainWithPermissions? = null, var signatureKeyPair: SignatureKeyPair? = null, var json: Json? = null)


    companion object Plugin : HttpClientPlugin<IdentityRequestSigningConfiguration, IdentityPrivilegedAuthenticationClientPlugin> {
        override val key: AttributeKey<IdentityPrivilegedAuthenticationClientPlugin> = AttributeKey("IdentityRequestSigning")

        /**
         * Last path part of the privileged chain endpoint, appended to the parent path of the
         * request that asked for the chain.
         */
        val provideChainRequestPath = "/${IdentityServerEndpoints.IdentityChainEndpoints.providePrivilegedIdentityChain.part}"

        override fun install(plugin: IdentityPrivilegedAuthenticationClientPlugin, scope: HttpClient) {
            plugin.handle(scope)
        }

        // Runs the block on a fresh configuration and throws at once if the chain or key pair is
        // missing; json is only asserted non-null, with no message of its own.
        override fun prepare(block: IdentityRequestSigningConfiguration.() -> Unit): IdentityPrivilegedAuthenticationClientPlugin {
            val config = IdentityRequestSigningConfiguration().apply(block)
            if (config.chainWithPermissions == null) {
                throw RuntimeException("Chain with permission is required for identity request signing")
            }

            if (config.signatureKeyPair == null) {
                throw RuntimeException("Secret key is required for identity request signing")
            }
            return IdentityPrivilegedAuthenticationClientPlugin(config.signatureKeyPair!!, config.chainWithPermissions!!, config.json!!)
        }
    }


    /**
     * Returns a copy of the request whose job is tied to the main request's job. The launched
     * child keeps the copy's job open while the main request runs, and the completion handler then
     * ends it with the same outcome, so the copy can be executed more than once within the main
     * request's lifetime.
     */
    private fun prepareSubRequest(request: HttpRequestBuilder): HttpRequestBuilder {
        val subRequest = HttpRequestBuilder().takeFrom(request)
        // The cast requires the copy's execution context to be a CompletableJob, so that it can be
        // completed by hand below.
        val subRequestJob = subRequest.executionContext as CompletableJob

        CoroutineScope(subRequestJob).launch {
            /**
             * Keeps the sub-request active until the main request has completed.
             */
            request.executionContext.join()
        }

        request.executionContext.invokeOnCompletion {
            /**
             * Completes the sub-request together with the main request.
             */
            if (it == null) subRequestJob.complete() else subRequestJob.completeExceptionally(it)
        }

        return subRequest
    }

    /**
     * Posts the serialized chain as JSON to a URL that keeps the request's protocol, host and
     * port.
     */
    private suspend fun provideChain(next: Sender, request: HttpRequestBuilder) {
        val identityChainProvisionRequest = HttpRequestBuilder().apply {
            url {
                protocol = request.url.protocol
                host = request.url.host
                port = request.url.port
                // Replaces the last path segment with the chain endpoint part. For example, "/a/b"
                // becomes "/a" followed by provideChainRequestPath. dropWhile removes leading
                // empty segments so no double slash appears, and a one-segment path yields only
                // provideChainRequestPath.
                encodedPath = request.url.encodedPathSegments.dropLast(1).dropWhile { it.isEmpty() }.joinToString(separator = "") { "/$it" } + provideChainRequestPath
            }
            method = HttpMethod.Post
            val serializedChain = json.encodeToString(ServerIdentityChainWithPermissions.serializer(), chainWithPermissions)
            setBody(TextContent(serializedChain, ContentType.Application.Json))
        }

        val result = next.execute(identityChainProvisionRequest)
        // Any status other than OK throws InvalidIdentityChain, so the original request is not
        // repeated.
        if (result.response.status != HttpStatusCode.OK) {
            logger.error("Providing identity chain failed")
            throw InvalidIdentityChain()
        }
    }

    fun handle(httpClient: HttpClient) {

        // Inside this block the receiver is the Sender, so execute hands a request on to the rest
        // of the send chain.
        httpClient.plugin(HttpSend).intercept { request ->
            /**
             * The original request is executed through a copy, so it can be repeated after the chain was provided.
             */
            val subRequest = prepareSubRequest(request)
            val executionCall: HttpClientCall = execute(subRequest)
            // Without the chain-request header, the first call is the result. Otherwise the chain
            // is provided, the copy is sent again, and that second call is returned whatever it
            // contains.
            if (executionCall.response.headers.contains(EvriNorIdentityPrivilegedAuthentication.HEADER_REQUEST_IDENTITY_CHAIN).not()) {
                executionCall
            } else {
                logger.debug("Identity chain requested")
                provideChain(this, request)
                logger.debug("Repeating request after chain was stored.")
                execute(subRequest)
            }
        }


        // Signing happens in Render, while the payload is still the raw body object and not yet
        // outgoing content.
        httpClient.requestPipeline.intercept(HttpRequestPipeline.Phases.Render) { payload ->
            val requestBody: Any = payload
            // Each supported body type is reduced to the string that gets signed. An empty body
            // signs the empty string, and form data signs the toString of its parameters. Any
            // other type throws, so the request fails.
            val bodyAsString = when (requestBody) {
                /**
                 * Todo verify the string encoding used
                 */
                is String -> requestBody
                is ByteArray -> requestBody.decodeToString()
                is TextContent -> requestBody.text
                is FormDataContent -> requestBody.formData.toString()
                is EmptyContent -> ""
                else -> throw RuntimeException("Unhandled signing case in identity request signing $requestBody")
            }
            // The signature is detached: only the signature bytes are sent, base64 encoded, and
            // the body travels unchanged.
            val signature = CryptoSignature.detachedSign(bodyAsString, signatureKeyPair.secretKey)


            context.header(
                EvriNorIdentityPrivilegedAuthentication.HEADER_SIGNATURE,
                signature.toBase64String()
            )
            context.header(
                EvriNorIdentityPrivilegedAuthentication.HEADER_PRIVILEGED_USER_ID_VERSION,
                1
            )
            context.header(
                EvriNorIdentityPrivilegedAuthentication.HEADER_PRIVILEGED_USER_PUBLIC_KEY,
                signatureKeyPair.publicKey.data.toBase64String()
            )
        }
    }
}
