// Stands in for the server side of the program's request signing (IdentityAuthenticationClientPlugin
// in identity/client/common/component) on the maker's servers: it checks the headers
// evrinor_identity_signature (detached signature of the body text, "" for no body),
// evrinor_user_id and evrinor_device_public_key, and runs the handshake. A device the server does
// not know gets the header evrinor_request_identity_chain; the plugin then POSTs its Device, unsigned,
// to the same URL (or to api/v1/identity/provideChainWithValidTicket), and the server takes it once
// its identity ticket, signed by a server chained to the root key, is valid, else it answers
// evrinor_request_new_ticket, and the plugin fetches a new ticket from the identity server first.
package com.evrinor.stubs.servers

import com.evrinor.common.deployment.getRootSignaturePublicKey
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.DeviceIdentityLink
import com.evrinor.common.model.crypto.TicketValidityAndChain
import com.evrinor.common.model.crypto.validateAndGetLastPublicKey
import com.evrinor.common.model.general.EmptyResponse
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.DetachedSignature
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.identity.common.components.EvriNorIdentityAuthentication.Companion.HEADER_DEVICE_PUBLIC_KEY
import com.evrinor.identity.common.components.EvriNorIdentityAuthentication.Companion.HEADER_REQUEST_IDENTITY_CHAIN
import com.evrinor.identity.common.components.EvriNorIdentityAuthentication.Companion.HEADER_REQUEST_NEW_TICKET
import com.evrinor.identity.common.components.EvriNorIdentityAuthentication.Companion.HEADER_SIGNATURE
import com.evrinor.identity.common.components.EvriNorIdentityAuthentication.Companion.HEADER_USER_ID
import com.evrinor.identity.common.endpoints.IdentityServerEndpoints
import com.evrinor.utils.conversion.ubyteArrayFromBase64String
import io.javalin.Javalin
import io.javalin.http.Context
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.builtins.ListSerializer

/** What a server knows of the device that signed a request. */
sealed interface DeviceStanding {
    class Known(val device: Device) : DeviceStanding
    /** The server asks for the device's identity chain. */
    object Unknown : DeviceStanding
    /** The server asks for the chain again, with a new ticket. */
    object TicketExpired : DeviceStanding
    /** Removed, banned or never existed. */
    object Refused : DeviceStanding
}

interface DeviceDirectory {
    fun standing(userId: String, publicKey: SignaturePublicKey): DeviceStanding

    /** Takes a device whose chain and ticket (valid until ticketValidUntil) were proven; false when the server refuses it. */
    fun acceptProvenDevice(device: Device, ticketValidUntil: Instant): Boolean
}

class SignedRequestAuthentication(private val answers: MakerServerAnswers, private val devices: DeviceDirectory) {

    private fun refuse(ctx: Context, header: String? = null, message: String): Nothing {
        header?.let { ctx.header(it, "true") }
        ctx.status(401).result(message)
        throw AlreadyAnswered()
    }

    /** The device that signed the request; otherwise answers (handshake or refusal) and throws AlreadyAnswered. */
    fun authenticatedDevice(ctx: Context): Device {
        val signature = ctx.header(HEADER_SIGNATURE) ?: refuse(ctx, message = "Unsigned request")
        val userId = ctx.header(HEADER_USER_ID) ?: refuse(ctx, message = "No $HEADER_USER_ID header")
        val publicKey = try {
            SignaturePublicKey((ctx.header(HEADER_DEVICE_PUBLIC_KEY) ?: "").ubyteArrayFromBase64String())
        } catch (exception: Exception) {
            refuse(ctx, message = "Bad $HEADER_DEVICE_PUBLIC_KEY header")
        }
        try {
            CryptoSignature.verifyDetachedSignature(ctx.body(), DetachedSignature(signature.ubyteArrayFromBase64String()), publicKey)
        } catch (exception: Exception) {
            refuse(ctx, message = "Request signature does not match")
        }
        return when (val standing = devices.standing(userId, publicKey)) {
            is DeviceStanding.Known -> standing.device
            DeviceStanding.Unknown -> refuse(ctx, HEADER_REQUEST_IDENTITY_CHAIN, "Identity chain needed")
            DeviceStanding.TicketExpired -> refuse(ctx, HEADER_REQUEST_NEW_TICKET, "Identity ticket expired")
            DeviceStanding.Refused -> {
                answers.sendFailure(ctx, CommonServerException.DeviceRemovedBannedOrNeverExisted("Device removed, banned or never existed"))
                throw AlreadyAnswered()
            }
        }
    }

    /**
     * A device's chain, provided with its ticket: valid when the ticket verifies under a server
     * chain from the root key, covers now and names the device's own chain.
     */
    private fun provideChain(ctx: Context, device: Device) {
        val validUntil = try {
            val ticket = device.evriNorIdentityTicket
            val signerKey = ticket.signerChain.validateAndGetLastPublicKey(getRootSignaturePublicKey())
            val validity = makerServerJson.decodeFromString(
                TicketValidityAndChain.serializer(),
                CryptoSignature.verifyAndReturnDataAsString(ticket.signedTicket, signerKey)
            )
            val now = Clock.System.now()
            val chainSerializer = ListSerializer(SignedData.serializer(DeviceIdentityLink.serializer()))
            validity.validUntil.takeIf {
                validity.validFrom <= now && now < validity.validUntil &&
                    makerServerJson.encodeToString(chainSerializer, validity.chain) ==
                    makerServerJson.encodeToString(chainSerializer, device.deviceIdentityChain.chain)
            }
        } catch (exception: Exception) {
            null
        } ?: refuse(ctx, HEADER_REQUEST_NEW_TICKET, "Identity ticket missing or expired")
        try {
            device.validate(getRootSignaturePublicKey())
        } catch (exception: Exception) {
            refuse(ctx, message = "Identity chain does not validate: $exception")
        }
        if (!devices.acceptProvenDevice(device, validUntil)) refuse(ctx, message = "Device removed, banned or never existed")
        answers.answer(ctx) { EmptyResponse }
    }

    private fun decodeDeviceOrNull(body: String): Device? = try {
        makerServerJson.decodeFromString(Device.serializer(), body)
    } catch (exception: Exception) {
        null
    }

    /**
     * Takes the chain wherever the plugin sends it: the provideChain routes, and an unsigned POST of
     * a Device to any other route of basePath except exceptPaths (where a Device is the request).
     */
    fun register(app: Javalin, basePath: String, exceptPaths: Set<String> = emptySet()) {
        val chainRoutes = IdentityServerEndpoints.IdentityChainEndpoints
        for (route in listOf(chainRoutes.provideIdentityChain, chainRoutes.provideIdentityChainWithValidTicket)) {
            app.route(basePath, route) { ctx ->
                decodeDeviceOrNull(ctx.body())?.let { provideChain(ctx, it) } ?: refuse(ctx, message = "No Device in body")
            }
        }
        val chainPaths = exceptPaths + listOf(chainRoutes.provideIdentityChain, chainRoutes.provideIdentityChainWithValidTicket).map { path(basePath, it) }
        app.before("$basePath/api/*") { ctx ->
            if (ctx.method().name == "POST" && ctx.header(HEADER_SIGNATURE) == null && ctx.path().trimEnd('/') !in chainPaths) {
                decodeDeviceOrNull(ctx.body())?.let {
                    provideChain(ctx, it)
                    throw AlreadyAnswered()
                }
            }
        }
        app.exception(AlreadyAnswered::class.java) { _, _ -> }
    }
}
