// Stands in for the maker's memento server, a small working replacement kept in memory: the calls
// of the program's memento client (identity/common/endpoints/MementoServerEndpoints.kt): memento
// user create/get, the general sync state get/post, and the encrypted remote storage records
// add/list/recordsHash/delete/rename; plus GET api/v1/identity/chain and the identity chain
// routes. Every request must carry the identity signature headers of a device whose identity chain
// and ticket (from the identity server) this server has seen; every answer is SignedData<Result>
// signed by a TEST server key chained to the TEST root key.
package com.evrinor.stubs.servers

import com.evrinor.common.deployment.getRootSignaturePublicKey
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.model.crypto.Device
import com.evrinor.common.model.general.EmptyResponse
import com.evrinor.common.model.general.Transmittable
import com.evrinor.common.test.testServerKeySet
import com.evrinor.crypto.ppe.random.CryptoRandom
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.identity.common.endpoints.MementoServerEndpoints
import com.evrinor.kotlin.crypto.util.Base64Variants
import com.evrinor.memento.common.model.MementoUser
import com.evrinor.memento.common.usecase.remote_storage.AddRemoteStorageRequest
import com.evrinor.memento.common.usecase.remote_storage.EncryptedProvidersRecordsCollection
import com.evrinor.memento.common.usecase.remote_storage.EncryptedRemoteStorageProviderRecord
import com.evrinor.memento.common.usecase.remote_storage.RegisteredProviderCredentialsIdAndCurrentHash
import com.evrinor.memento.common.usecase.remote_storage.UnathorizedUserId
import com.evrinor.memento.common.usecase.remote_storage.UpdateRemoteStorageRequest
import com.evrinor.memento.common.usecase.remote_storage.UserDoesntExist
import com.evrinor.memento.common.usecase.user.EncryptedMementoUserSyncState
import com.evrinor.memento.common.usecase.user.MementoUserCreationRecord
import com.evrinor.memento.common.usecase.user.MementoUserCreationRequest
import com.evrinor.memento.common.usecase.user.MementoUserCreationRequestWithPublicKey
import com.evrinor.memento.common.usecase.user.MementoUserCrudUseCase
import com.evrinor.memento.common.usecase.user.MementoUserSyncUseCase
import com.evrinor.memento.common.usecase.user.SignedMementoUserCreationRecord
import com.evrinor.utils.conversion.toBase64String
import io.javalin.Javalin
import io.javalin.http.Context
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Keeps devices and memento users in two maps guarded by one lock, and in memory only. The
 * anonymous DeviceDirectory fills knownDevices whenever SignedRequestAuthentication accepts a
 * proven chain (it never refuses one), and answers standing queries; it drops an expired entry, so
 * the next request from that key is Unknown and is asked for its chain again. Each memento handler
 * first authenticates the signing device outside the lock, then does its work under the lock
 * inside answers.answer, so a thrown use-case exception comes back as a signed failure. A stored
 * MementoUser is never changed in place: updateRecords copies the record map, applies the change
 * and stores a copied user that holds the new collection, and the handler answers with that
 * collection's hash.
 */
class MementoServerStandIn {
    private val keySet = testServerKeySet("MementoServerStandIn")
    private val answers = MakerServerAnswers("memento server stand-in", keySet)

    private class KnownDevice(val device: Device, val ticketValidUntil: Instant)

    private val lock = Any()
    /** Devices that proved their identity chain, by public key */
    private val knownDevices = mutableMapOf<SignaturePublicKey, KnownDevice>()
    /** By EvriNorUserId.id */
    private val users = mutableMapOf<String, MementoUser>()

    private val directory = object : DeviceDirectory {
        override fun standing(userId: String, publicKey: SignaturePublicKey): DeviceStanding = synchronized(lock) {
            val known = knownDevices[publicKey]
            when {
                known == null || known.device.userId.id != userId -> DeviceStanding.Unknown
                known.ticketValidUntil < Clock.System.now() -> DeviceStanding.TicketExpired.also { knownDevices.remove(publicKey) }
                else -> DeviceStanding.Known(known.device)
            }
        }

        override fun acceptProvenDevice(device: Device, ticketValidUntil: Instant): Boolean = synchronized(lock) {
            knownDevices[device.publicKey] = KnownDevice(device, ticketValidUntil)
            true
        }
    }
    private val authentication = SignedRequestAuthentication(answers, directory)

    private fun createUser(device: Device, request: MementoUserCreationRequestWithPublicKey): SignedMementoUserCreationRecord {
        val creationRequest = makerServerJson.decodeFromString(
            MementoUserCreationRequest.serializer(),
            CryptoSignature.verifyAndReturnDataAsString(request.signedRequest, request.publicKey)
        )
        val registrationDevice = creationRequest.registrationDevice
        if (registrationDevice.userId != device.userId || registrationDevice.publicKey != device.publicKey) {
            throw MementoUserCrudUseCase.MementoUserCreationIdentityException()
        }
        try {
            registrationDevice.validate(getRootSignaturePublicKey())
        } catch (exception: Exception) {
            throw MementoUserCrudUseCase.MementoUserCreationIdentityException()
        }
        if (device.userId.id in users) throw MementoUserCrudUseCase.MementoUserAlreadyExists()
        val mementoUser = MementoUser(device.userId, device.publicKey, request.signedRequest)
        users[device.userId.id] = mementoUser
        println("[memento stand-in] Created the memento user of user ${device.userId.id}")
        val record = MementoUserCreationRecord(mementoUser, Clock.System.now())
        return SignedMementoUserCreationRecord(CryptoSignature.sign(record, keySet.universalKeySet.signatureKeyPair.secretKey))
    }

    /** The route's {userId}, which must be the signing device's user. */
    private fun ownUserId(ctx: Context, device: Device): String {
        if (ctx.pathParam("userId") != device.userId.id) throw CommonServerException.AuthorizationException("Not this device's user")
        return device.userId.id
    }

    private fun updateRecords(userId: String, change: (MutableMap<String, EncryptedRemoteStorageProviderRecord>) -> Unit): EncryptedProvidersRecordsCollection {
        val user = users[userId] ?: throw UserDoesntExist()
        val records = user.encryptedRemoteStorageProvidersRecords.records.toMutableMap().also(change)
        val collection = EncryptedProvidersRecordsCollection(records)
        users[userId] = user.copy(encryptedRemoteStorageProvidersRecords = collection)
        return collection
    }

    private fun records(userId: String): EncryptedProvidersRecordsCollection =
        users[userId]?.encryptedRemoteStorageProvidersRecords ?: EncryptedProvidersRecordsCollection()

    /** Answers block for a request of a device that proved its identity, holding the lock. */
    private fun signed(ctx: Context, block: (Device) -> Transmittable) {
        val device = authentication.authenticatedDevice(ctx)
        answers.answer(ctx) { synchronized(lock) { block(device) } }
    }

    fun register(app: Javalin, basePath: String) {
        val user = MementoServerEndpoints.MementoUserEndpoints
        val storage = MementoServerEndpoints.MementoUserEndpoints.MementoRemoteStorageEndpoints

        answers.registerChallenge(app, basePath)
        authentication.register(app, basePath)

        app.route(basePath, user.mementoUserCreation) { ctx ->
            signed(ctx) { device -> createUser(device, makerServerJson.decodeFromString(ctx.body())) }
        }
        app.route(basePath, user.mementoUserRetrieval) { ctx ->
            signed(ctx) { device -> users[ownUserId(ctx, device)] ?: throw MementoUserCrudUseCase.MementoUserDoesntExistException() }
        }
        app.route(basePath, user.getGeneralSync) { ctx ->
            signed(ctx) { device -> users[ownUserId(ctx, device)]?.userSyncState ?: throw MementoUserSyncUseCase.MementoUserNoSyncState() }
        }
        app.route(basePath, user.updateGeneralSync) { ctx ->
            signed(ctx) { device ->
                val userId = ownUserId(ctx, device)
                val syncState = makerServerJson.decodeFromString<EncryptedMementoUserSyncState>(ctx.body())
                users[userId] = (users[userId] ?: throw MementoUserSyncUseCase.MementoUserDoesntExistException()).copy(userSyncState = syncState)
                EmptyResponse
            }
        }

        app.route(basePath, storage.addRemoteStorage) { ctx ->
            signed(ctx) { device ->
                val request = makerServerJson.decodeFromString<AddRemoteStorageRequest>(ctx.body())
                if (request.userId != device.userId) throw UnathorizedUserId()
                // 30 random bytes: 40 URL-safe characters, usable in the routes' paths
                val id = CryptoRandom.getUBytes(30).toBase64String(Base64Variants.URLSAFE_NO_PADDING)
                val collection = updateRecords(device.userId.id) { it[id] = request.encryptedStorageProviderCredentials }
                println("[memento stand-in] User ${device.userId.id} added storage record $id")
                RegisteredProviderCredentialsIdAndCurrentHash(id, collection.transmittableHash.hash)
            }
        }
        app.route(basePath, storage.getAllRemoteStorageCredentials) { ctx -> signed(ctx) { device -> records(ownUserId(ctx, device)) } }
        app.route(basePath, storage.getAllRecordsHash) { ctx -> signed(ctx) { device -> records(ownUserId(ctx, device)).transmittableHash } }
        app.route(basePath, storage.deleteRecords) { ctx ->
            signed(ctx) { device ->
                updateRecords(ownUserId(ctx, device)) { it.remove(ctx.pathParam("storageId")) }.transmittableHash
            }
        }
        app.route(basePath, storage.updateStorage) { ctx ->
            signed(ctx) { device ->
                val request = makerServerJson.decodeFromString<UpdateRemoteStorageRequest>(ctx.body())
                if (request.userId != device.userId) throw UnathorizedUserId()
                updateRecords(ownUserId(ctx, device)) { it[ctx.pathParam("storageId")] = request.encryptedStorageProviderCredentials }.transmittableHash
            }
        }
    }
}
