/*
 * Identifies a device by its owning user's id plus a device-specific id, and can create one with a
 * random id.
 */
package com.evrinor.common.model.user

import com.evrinor.kotlin.crypto.util.LibsodiumRandom
import com.evrinor.utils.conversion.toBase64String
import kotlinx.serialization.Serializable

@Serializable
data class DeviceId(val parentUserId: EvriNorUserId, override val id: String, override val version: UInt = 1u) :
    EvriNorId {
    override fun stringForm(): String {
        // Joined by a hyphen, so parent form P with id X gives "P-X".
        return "${parentUserId.stringForm()}-${id}"
    }

    companion object {
        fun random(parentUserId: EvriNorUserId): DeviceId {
            // The Base64 text of LibsodiumRandom.buf(32) becomes the id; version keeps its default
            // of 1.
            return DeviceId(parentUserId, LibsodiumRandom.buf(32).toBase64String())
        }
    }
}
