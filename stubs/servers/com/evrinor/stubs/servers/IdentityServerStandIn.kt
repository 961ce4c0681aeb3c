// Stands in for the maker's identity server (sign-in service), plain, in memory: the calls the
// program's identity client makes (identity/common/endpoints/IdentityServerEndpoints.kt):
// passwordless registration (connector code, "mailed" by printing it on this console, and its
// claim), identity tickets, the user's devices (list, add, rename, remove), the user's e-mail and
// deletion, and the exchange points of adding a device; plus GET api/v1/identity/chain and the
// identity chain routes. Every answer is SignedData<Result> signed by the TEST identity server key
// (commonTestIdentityServerKeySet, chained to the TEST root key). Requests of a registered device
// are checked by their signature headers.
package com.evrinor.stubs.servers

import com.evrinor.common.deployment.DeploymentSettings
import com.evrinor.common.deployment.getRootSignaturePublicKey
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.crypto.DeviceIdentityChain
import com.evrinor.common.model.crypto.EvriNorIdentityTicket
import com.evrinor.common.model.crypto.PotentialUserId
import com.evrinor.common.model.crypto.TicketValidityAndChain
import com.evrinor.common.model.general.EmptyResponse
import com.evrinor.common.model.general.Transmittable
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.common.test.getCommonTestIdentityServerKeySet
import com.evrinor.crypto.ppe.aead.AsymmetricAuthenticatedEncryptedData
import com.evrinor.crypto.ppe.hash.CryptoHash
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.identity.common.endpoints.IdentityServerEndpoints
import com.evrinor.identity.common.exceptions.DeviceDoesntBelongToUserException
import com.evrinor.identity.common.usecase.devices.AddDeviceRequest
import com.evrinor.identity.common.usecase.devices.AddDeviceUseCase
import com.evrinor.identity.common.usecase.devices.AddNewDeviceKeysToExchangePoint
import com.evrinor.identity.common.usecase.devices.CreateExchangePointRequest
import com.evrinor.identity.common.usecase.devices.CreateExchangePointResponse
import com.evrinor.identity.common.usecase.devices.DeviceModificationRequest
import com.evrinor.identity.common.usecase.devices.EncryptedOnBoardingPackage
import com.evrinor.identity.common.usecase.devices.ExchangePoint
import com.evrinor.identity.common.usecase.devices.GetDevicesUseCase
import com.evrinor.identity.common.usecase.devices.RefreshEvriNorTicketUseCase
import com.evrinor.identity.common.usecase.devices.UserDeviceList
import com.evrinor.identity.common.usecase.registration.PasswordlessConnectorCodeRequest
import com.evrinor.identity.common.usecase.registration.PasswordlessRegistrationRequest
import com.evrinor.identity.common.usecase.registration.PasswordlessRegistrationUseCase
import com.evrinor.identity.common.usecase.users.deletion.AccountDeletionUseCase
import com.evrinor.identity.common.usecase.users.info.GetUserEmailUseCase
import io.javalin.Javalin
import io.javalin.http.Context
import java.security.SecureRandom
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

class IdentityServerStandIn {
    private val keySet = getCommonTestIdentityServerKeySet()
    private val answers = MakerServerAnswers("identity server stand-in", keySet)

    /** Seconds an identity ticket is valid; setting "stubs.identity.ticket.seconds", default one day. */
    private val ticketLifetime = (DeploymentSettings.getOrNull("stubs.identity.ticket.seconds")?.toLong() ?: 86_400L).seconds
    private val connectorCodeLifetime = 15.minutes

    private class UserRecord(val userId: EvriNorUserId, val email: String, val userPublicKey: SignaturePublicKey) {
        /** By DeviceId.id */
        val devices = linkedMapOf<String, Device>()
    }

    private class PendingRegistration(val code: String, val potentialUserId: PotentialUserId, val issuedAt: Instant)

    private class StoredExchangePoint(val ownerUserId: String, var exchangePoint: ExchangePoint)

    private val lock = Any()
    /** By EvriNorUserId.id */
    private val users = mutableMapOf<String, UserRecord>()
    /** By e-mail */
    private val pending = mutableMapOf<String, PendingRegistration>()
    private val removedDeviceKeys = mutableSetOf<SignaturePublicKey>()
    /** By the hash of the code, as the program addresses them */
    private val exchangePoints = mutableMapOf<String, StoredExchangePoint>()
    private val random = SecureRandom()

    private val directory = object : DeviceDirectory {
        override fun standing(userId: String, publicKey: SignaturePublicKey): DeviceStanding = synchronized(lock) {
            users[userId]?.devices?.values?.firstOrNull { it.publicKey == publicKey }?.let { DeviceStanding.Known(it) }
                ?: DeviceStanding.Refused
        }

        override fun acceptProvenDevice(device: Device, ticketValidUntil: Instant): Boolean = synchronized(lock) {
            users[device.userId.id]?.devices?.values?.any { it.publicKey == device.publicKey } == true
        }
    }
    private val authentication = SignedRequestAuthentication(answers, directory)

    /** The connector code last "mailed" to email, while it is pending. */
    fun connectorCodeFor(email: String): String? = synchronized(lock) { pending[email]?.code }

    private fun randomCode(length: Int): String {
        val alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        return (1..length).map { alphabet[random.nextInt(alphabet.length)] }.joinToString("")
    }

    private fun withNewTicket(device: Device): Device {
        val now = Clock.System.now()
        val validity = TicketValidityAndChain(device.deviceIdentityChain.chain, now - 5.minutes, now + ticketLifetime)
        return device.copy(
            evriNorIdentityTicket = EvriNorIdentityTicket(
                keySet.identityChain,
                CryptoSignature.sign(validity, keySet.universalKeySet.signatureKeyPair.secretKey)
            )
        )
    }

    private fun requestConnectorCode(request: PasswordlessConnectorCodeRequest): PotentialUserId {
        if (!request.email.contains('@')) throw PasswordlessRegistrationUseCase.InvalidEmail()
        val potentialUserId = PotentialUserId(EvriNorUserId.random(), keySet.universalKeySet.identifier, answers.publicKey)
        val code = randomCode(6)
        pending[request.email] = PendingRegistration(code, potentialUserId, Clock.System.now())
        println("[identity stand-in] E-mail to ${request.email}: your connector code is $code")
        return potentialUserId
    }

    private fun registerInitialDevice(request: PasswordlessRegistrationRequest): Device {
        val registration = pending[request.email] ?: throw PasswordlessRegistrationUseCase.InvalidConnectorCode()
        if (!registration.code.equals(request.connectorCode.trim(), ignoreCase = true)) {
            throw PasswordlessRegistrationUseCase.InvalidConnectorCode()
        }
        if (Clock.System.now() > registration.issuedAt + connectorCodeLifetime) {
            pending.remove(request.email)
            throw PasswordlessRegistrationUseCase.ConnectorCodeExpired()
        }
        val userId = registration.potentialUserId.userId
        val device = Device(
            userId = userId,
            deviceId = request.deviceId,
            name = request.deviceName,
            deviceType = request.deviceType,
            publicKey = request.devicePublicKey,
            userPublicKey = request.userPublicKey,
            deviceIdentityChain = DeviceIdentityChain(userId, listOf(request.signedInitialDeviceLink)),
            evriNorIdentityTicket = EvriNorIdentityTicket.PLACEHOLDER_TICKER
        )
        // The link must be signed by the user key and name this user, device and device key
        device.validate(getRootSignaturePublicKey())
        val registered = withNewTicket(device)
        pending.remove(request.email)
        users[userId.id] = UserRecord(userId, request.email, request.userPublicKey).apply { devices[device.deviceId.id] = registered }
        println("[identity stand-in] Registered ${request.email} as user ${userId.id}, device '${device.name}'")
        return registered
    }

    private fun issueNewTicket(device: Device): Device {
        val user = users[device.userId.id] ?: throw RefreshEvriNorTicketUseCase.UserDoesntExist()
        val stored = user.devices[device.deviceId.id]
        if (stored == null || stored.publicKey != device.publicKey || device.userPublicKey != user.userPublicKey) {
            if (device.publicKey in removedDeviceKeys) {
                throw CommonServerException.DeviceRemovedBannedOrNeverExisted("Device was removed")
            }
            throw RefreshEvriNorTicketUseCase.StoredDeviceMismatchException()
        }
        device.validate(getRootSignaturePublicKey())
        return withNewTicket(stored).also { user.devices[device.deviceId.id] = it }
    }

    private fun addDevice(adder: Device, request: AddDeviceRequest): EmptyResponse {
        val user = users.getValue(adder.userId.id)
        if (request.userId != adder.userId || request.adderDevice.publicKey != adder.publicKey) {
            throw DeviceDoesntBelongToUserException()
        }
        if (request.userPublicKey != user.userPublicKey || request.newDevice.userPublicKey != user.userPublicKey) {
            throw AddDeviceUseCase.StoredKeyMismatchException()
        }
        if (request.newDevice.userId != user.userId) throw AddDeviceUseCase.DeviceIdMismatchException()
        try {
            request.newDevice.validate(getRootSignaturePublicKey())
        } catch (exception: Exception) {
            throw AddDeviceUseCase.DeviceChainMismatchException()
        }
        user.devices[request.newDevice.deviceId.id] = request.newDevice
        println("[identity stand-in] User ${user.userId.id} added device '${request.newDevice.name}'")
        return EmptyResponse
    }

    /** The user named by the route's {userId}, which must be the signing device's user. */
    private fun ownUser(ctx: Context, device: Device): UserRecord {
        if (ctx.pathParam("userId") != device.userId.id) {
            throw CommonServerException.AuthorizationException("Not this device's user")
        }
        return users.getValue(device.userId.id)
    }

    private fun exchangePoint(ctx: Context): StoredExchangePoint =
        exchangePoints[ctx.pathParam(IdentityServerEndpoints.UserEndpoints.DevicesEndpoints.ExchangePointEndpoints.EXCHANGE_POINT_CODE_ARGUMENT)]
            ?: throw AddDeviceUseCase.ExchangePointDoesntExist()

    /** Answers block for a request of a registered device, holding the lock. */
    private fun signed(ctx: Context, block: (Device) -> Transmittable) {
        val device = authentication.authenticatedDevice(ctx)
        answers.answer(ctx) { synchronized(lock) { block(device) } }
    }

    private fun unsigned(ctx: Context, block: () -> Transmittable) {
        answers.answer(ctx) { synchronized(lock) { block() } }
    }

    fun register(app: Javalin, basePath: String) {
        val registration = IdentityServerEndpoints.RegistrationEndpoints
        val user = IdentityServerEndpoints.UserEndpoints
        val devices = IdentityServerEndpoints.UserEndpoints.DevicesEndpoints
        val exchange = IdentityServerEndpoints.UserEndpoints.DevicesEndpoints.ExchangePointEndpoints

        answers.registerChallenge(app, basePath)
        authentication.register(app, basePath, exceptPaths = setOf(path(basePath, devices.provideNewEvriNorTicket)))

        app.route(basePath, registration.connectorCode) { ctx ->
            unsigned(ctx) { requestConnectorCode(makerServerJson.decodeFromString(ctx.body())) }
        }
        app.route(basePath, registration.registerInitialDevice) { ctx ->
            unsigned(ctx) { registerInitialDevice(makerServerJson.decodeFromString(ctx.body())) }
        }
        // Sent signed by the use case or unsigned by the request signing plugin: the Device is the proof
        app.route(basePath, devices.provideNewEvriNorTicket) { ctx ->
            unsigned(ctx) { issueNewTicket(makerServerJson.decodeFromString(Device.serializer(), ctx.body())) }
        }

        // Exchange points first: their paths would otherwise match devices' {userId}/{deviceId}
        app.route(basePath, exchange.createExchangePoint) { ctx ->
            signed(ctx) { device ->
                val request = makerServerJson.decodeFromString<CreateExchangePointRequest>(ctx.body())
                val code = randomCode(8)
                exchangePoints[with(CryptoHash) { code.cryptoHashBase64() }] = StoredExchangePoint(
                    device.userId.id,
                    ExchangePoint(Clock.System.now(), request.adderPublicKey, request.adderEncryptionPublicKey)
                )
                println("[identity stand-in] Exchange point for adding a device to user ${device.userId.id}: code $code")
                CreateExchangePointResponse(code)
            }
        }
        // Read by the adding device (signed) and by the new device (unsigned)
        app.route(basePath, exchange.getExchangePoint) { ctx -> unsigned(ctx) { exchangePoint(ctx).exchangePoint } }
        app.route(basePath, exchange.getOnBoardingPackage) { ctx ->
            unsigned(ctx) {
                EncryptedOnBoardingPackage(exchangePoint(ctx).exchangePoint.onboardingPackage ?: throw AddDeviceUseCase.ExchangePointDoesntExist())
            }
        }
        app.route(basePath, exchange.supplyNewDeviceTemporaryKeys) { ctx ->
            unsigned(ctx) {
                val stored = exchangePoint(ctx)
                if (stored.exchangePoint.cancelled) throw AddDeviceUseCase.ExchangePointDoesntExist()
                val keys = makerServerJson.decodeFromString<AddNewDeviceKeysToExchangePoint>(ctx.body())
                stored.exchangePoint = stored.exchangePoint.copy(
                    newDeviceSignaturePublicKey = keys.newDeviceSignaturePublicKey,
                    newDeviceEncryptionPublicKey = keys.newDeviceEncryptionPublicKey,
                    newDeviceName = keys.newDeviceName,
                    newDeviceType = keys.newDeviceType
                )
                stored.exchangePoint
            }
        }
        app.route(basePath, exchange.supplyOnBoardingPackage) { ctx ->
            signed(ctx) { device ->
                val stored = exchangePoint(ctx)
                if (stored.ownerUserId != device.userId.id) throw DeviceDoesntBelongToUserException()
                stored.exchangePoint = stored.exchangePoint.copy(
                    onboardingPackage = makerServerJson.decodeFromString<AsymmetricAuthenticatedEncryptedData>(ctx.body())
                )
                EmptyResponse
            }
        }
        app.route(basePath, exchange.cancelExchange) { ctx ->
            signed(ctx) { device ->
                val stored = exchangePoint(ctx)
                if (stored.ownerUserId != device.userId.id) throw DeviceDoesntBelongToUserException()
                stored.exchangePoint = stored.exchangePoint.copy(cancelled = true)
                EmptyResponse
            }
        }

        app.route(basePath, devices.addNewDevice) { ctx ->
            signed(ctx) { device -> addDevice(device, makerServerJson.decodeFromString(ctx.body())) }
        }
        app.route(basePath, devices.listDevices) { ctx ->
            signed(ctx) { device ->
                if (ctx.pathParam("userId") != device.userId.id) throw GetDevicesUseCase.UserDoesntExist()
                UserDeviceList(users.getValue(device.userId.id).devices.values.toList())
            }
        }
        app.route(basePath, devices.modifyDevice) { ctx ->
            signed(ctx) { device ->
                val owner = ownUser(ctx, device)
                val request = makerServerJson.decodeFromString<DeviceModificationRequest>(ctx.body())
                val renamed = (owner.devices[ctx.pathParam("deviceId")] ?: throw DeviceDoesntBelongToUserException()).copy(name = request.newName)
                owner.devices[renamed.deviceId.id] = renamed
                renamed
            }
        }
        app.route(basePath, devices.deleteDevice) { ctx ->
            signed(ctx) { device ->
                val owner = ownUser(ctx, device)
                val removed = owner.devices.remove(ctx.pathParam("deviceId")) ?: throw DeviceDoesntBelongToUserException()
                removedDeviceKeys.add(removed.publicKey)
                println("[identity stand-in] User ${owner.userId.id} removed device '${removed.name}'")
                EmptyResponse
            }
        }
        app.route(basePath, devices.getDeviceById) { ctx ->
            signed(ctx) { device ->
                users.getValue(device.userId.id).devices[ctx.pathParam("deviceId")] ?: throw DeviceDoesntBelongToUserException()
            }
        }

        app.route(basePath, user.getUserEmail) { ctx ->
            signed(ctx) { device ->
                if (ctx.pathParam("userId") != device.userId.id) throw GetUserEmailUseCase.UserIdMismatch()
                GetUserEmailUseCase.UserEmail(users.getValue(device.userId.id).email)
            }
        }
        app.route(basePath, user.deleteAccount) { ctx ->
            signed(ctx) { device ->
                if (ctx.pathParam("userId") != device.userId.id) throw AccountDeletionUseCase.UserIdMismatch()
                val removed = users.remove(device.userId.id)!!
                removedDeviceKeys.addAll(removed.devices.values.map { it.publicKey })
                println("[identity stand-in] Deleted the account of ${removed.email} (user ${removed.userId.id})")
                EmptyResponse
            }
        }
    }
}
