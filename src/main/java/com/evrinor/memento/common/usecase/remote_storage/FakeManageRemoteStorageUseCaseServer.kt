/*
 * An in-memory test double for the server side that keeps a map from each user id to that user's
 * credentials ids and encrypted provider records. Adds, deletes and renames only run for user ids
 * in the allowlist and throw UserDoesntExist for any other id. Reads do not check the allowlist,
 * and an unknown user gets an empty collection. Each call that changes or reads state returns the
 * hash of the user's whole collection as it stands after the call, so a client can compare it with
 * the hash of its own copy.
 */
package com.evrinor.memento.common.usecase.remote_storage

import com.evrinor.common.model.general.TransmittableHash
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.common.test.commonTestUserUserId
import com.evrinor.kotlin.crypto.util.Base64Variants
import com.evrinor.memento.common.usecase.remote_storage.ManageRemoteStorageCredentialsUseCase.ManageRemoteStorageCredentialsUseCaseServer
import com.evrinor.utils.conversion.toBase64String
import kotlin.random.Random
import kotlin.random.nextUBytes

class FakeManageRemoteStorageUseCaseServer :
    ManageRemoteStorageCredentialsUseCaseServer {

    /**
     * The allowlist holds one shared test user, and it gates all three write methods.
     */
    val allowedUserId = listOf(commonTestUserUserId)

    @Throws(UserDoesntExist::class)
    override fun addRemoteStorageProviderRecord(addRemoteStorageRequest: AddRemoteStorageRequest): RegisteredProviderCredentialsIdAndCurrentHash {
        if (allowedUserId.contains(addRemoteStorageRequest.userId)) {
            // 30 random bytes encode to 40 URL-safe Base64 characters without padding, so new ids
            // fit in URLs and an id collision is very unlikely.
            val randomProviderCredentialsId = Random.nextUBytes(30).toBase64String(Base64Variants.URLSAFE_NO_PADDING)
            // The user's existing inner map is reused when there is one, so earlier records
            // survive, and an empty map is created on the user's first add.
            userStorageMap[addRemoteStorageRequest.userId] =
                userStorageMap[addRemoteStorageRequest.userId].let {
                    if (it == null) {
                        mutableMapOf()
                    } else {
                        it
                    }
                }!!
            userStorageMap[addRemoteStorageRequest.userId]!![randomProviderCredentialsId] = addRemoteStorageRequest.encryptedStorageProviderCredentials
            // The hash covers the full collection after the insert, not only the new record.
            val currentRecordsHash = EncryptedProvidersRecordsCollection(userStorageMap[addRemoteStorageRequest.userId]!!).transmittableHash
            return RegisteredProviderCredentialsIdAndCurrentHash(randomProviderCredentialsId, currentRecordsHash.hash)
        } else {
            throw UserDoesntExist()
        }
    }

    /**
     * There is no allowlist check here, so any user id can be read, and one with no records gets
     * an empty collection.
     */
    override fun getAllStorageProvidersRecords(userId: EvriNorUserId): EncryptedProvidersRecordsCollection {

        return if (userStorageMap.containsKey(userId)) {
            EncryptedProvidersRecordsCollection(userStorageMap[userId]!!)
        } else {
            EncryptedProvidersRecordsCollection()
        }
    }

    /**
     * Shared state for every method of this instance, keyed by user and then by credentials id.
     */
    val userStorageMap = mutableMapOf<EvriNorUserId, MutableMap<String, EncryptedRemoteStorageProviderRecord>>()

    @Throws(UserDoesntExist::class)
    override fun deleteStorageProviderRecord(userId: EvriNorUserId, providerCredentialsId: String): TransmittableHash {
        if (allowedUserId.contains(userId)) {
            // Removing an id that is not present leaves the map unchanged, so the returned hash
            // matches the one from before the call.
            userStorageMap[userId]?.remove(providerCredentialsId)
            return EncryptedProvidersRecordsCollection(userStorageMap[userId]!!).transmittableHash
        } else {
            throw UserDoesntExist()
        }
    }

    @Throws(UnathorizedUserId::class, UserDoesntExist::class)
    override fun renameStorageProviderRecord(
        providerCredentialsId: String,
        updateRemoteStorageRequest: UpdateRemoteStorageRequest,
        authorizedUserId: EvriNorUserId,
    ): TransmittableHash {
        // The user id in the request must match the authorized caller. This check runs before the
        // allowlist check, so a mismatch throws UnathorizedUserId even for an unknown user.
        if (updateRemoteStorageRequest.userId != authorizedUserId) {
            throw UnathorizedUserId()
        }

        if (allowedUserId.contains(authorizedUserId)) {
            // mutableMapOf keeps insertion order, so removing before putting moves the renamed
            // entry to the end, while its id stays the same.
            userStorageMap[authorizedUserId]!!.remove(providerCredentialsId)
            userStorageMap[authorizedUserId]!!.put(providerCredentialsId, updateRemoteStorageRequest.encryptedStorageProviderCredentials)
            return EncryptedProvidersRecordsCollection(userStorageMap[authorizedUserId]!!).transmittableHash
        } else {
            throw UserDoesntExist()
        }
    }

    /**
     * Like the full listing, this reads without checking the allowlist.
     */
    override fun getCurrentRemoteStorageRecordsHash(userId: EvriNorUserId): TransmittableHash {
        return if (userStorageMap.containsKey(userId)) {
            EncryptedProvidersRecordsCollection(userStorageMap[userId]!!).transmittableHash
        } else {
            EncryptedProvidersRecordsCollection().transmittableHash
        }
    }
}
