// Stands in for what the maker's servers (identity server, memento server) have in common: their
// identity (a server key set chained to the TEST root key of com.evrinor.common.test), the
// challenge route GET api/v1/identity/chain that the client's challengeAndVerify calls, and the
// answer format: every answer is JSON SignedData<Result> signed with the server key, a failure
// being a UseCaseFailure or CommonServerFailure inside a 200 answer.
package com.evrinor.stubs.servers

import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.UseCaseException
import com.evrinor.common.model.crypto.ServerIdentityChainWithChallengeResponse
import com.evrinor.common.model.crypto.ServerKeySet
import com.evrinor.common.model.general.CommonServerFailure
import com.evrinor.common.model.general.Result
import com.evrinor.common.model.general.ServerIdentifier
import com.evrinor.common.model.general.Success
import com.evrinor.common.model.general.Transmittable
import com.evrinor.common.model.general.UseCaseFailure
import com.evrinor.common.routing.CommonApiEndpoints
import com.evrinor.common.routing.RouteEntry
import com.evrinor.common.serialization.evrinorCommonSerializersModule
import com.evrinor.crypto.ppe.random.GenericNonce
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.identity.common.serialization.IdentitySerializersModule
import com.evrinor.memento.common.serialization.mementoSerializersModule
import com.evrinor.utils.conversion.ubyteArrayFromBase64String
import io.javalin.Javalin
import io.javalin.http.Context
import io.javalin.http.HandlerType
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.plus

/**
 * The Json of the program's requests and of the signed answers (the program's DI Json: structured
 * map keys, unknown keys ignored, the common, identity and memento types). The identity and
 * memento stand-ins set it as cryptoJson, which signs and hashes with it.
 */
val makerServerJson = Json {
    allowStructuredMapKeys = true
    ignoreUnknownKeys = true
    serializersModule = evrinorCommonSerializersModule
        .plus(IdentitySerializersModule.identitySerializersModule)
        .plus(mementoSerializersModule)
}

/** Thrown once a handler has written its answer, so that Javalin runs no further handler. */
class AlreadyAnswered : RuntimeException()

class MakerServerAnswers(name: String, private val keySet: ServerKeySet) {
    private val identifier = ServerIdentifier(name)

    val publicKey: SignaturePublicKey get() = keySet.universalKeySet.signatureKeyPair.publicKey

    fun send(ctx: Context, result: Result) {
        val signed = CryptoSignature.sign<Result>(result, keySet.universalKeySet.signatureKeyPair.secretKey)
        ctx.status(200).contentType("application/json")
            .result(makerServerJson.encodeToString(SignedData.serializer(Result.serializer()), signed))
    }

    fun sendFailure(ctx: Context, exception: CommonServerException) = send(ctx, CommonServerFailure(identifier, exception))

    /** Answers block's value, or the failure it throws, the way the maker's servers answer. */
    fun answer(ctx: Context, block: () -> Transmittable) {
        val result = try {
            Success(identifier, block())
        } catch (answered: AlreadyAnswered) {
            throw answered
        } catch (exception: UseCaseException) {
            UseCaseFailure(identifier, exception)
        } catch (exception: CommonServerException) {
            CommonServerFailure(identifier, exception)
        } catch (exception: IllegalArgumentException) {
            // kotlinx.serialization's decoding errors are IllegalArgumentExceptions
            CommonServerFailure(identifier, CommonServerException.InvalidRequestException(exception.message ?: "Invalid request"))
        } catch (exception: Exception) {
            exception.printStackTrace()
            CommonServerFailure(identifier, CommonServerException.GeneralServerException(exception.toString()))
        }
        send(ctx, result)
    }

    /**
     * The challenge route: signs the client's nonce (query parameter "nonce", URL-safe base64) and
     * sends it with the server's identity chain.
     */
    fun registerChallenge(app: Javalin, basePath: String) {
        app.get(path(basePath, CommonApiEndpoints.ServerIdentity.serverIdentityChain)) { ctx ->
            answer(ctx) {
                val nonceBytes = (ctx.queryParam("nonce") ?: throw IllegalArgumentException("Missing nonce")).ubyteArrayFromBase64String()
                ServerIdentityChainWithChallengeResponse(
                    keySet.identityChain,
                    CryptoSignature.sign(GenericNonce(nonceBytes, nonceBytes.size), keySet.universalKeySet.signatureKeyPair.secretKey)
                )
            }
        }
        app.exception(AlreadyAnswered::class.java) { _, _ -> }
    }
}

/** The Javalin path of a route of the program's endpoint objects (same {name} placeholders). */
fun path(basePath: String, route: RouteEntry): String = "$basePath/${route.complete}".trimEnd('/')

/** Adds handler for route's method and path. */
fun Javalin.route(basePath: String, route: RouteEntry, handler: (Context) -> Unit): Javalin =
    addHandler(HandlerType.valueOf(route.httpMethod.value), path(basePath, route)) { ctx -> handler(ctx) }
