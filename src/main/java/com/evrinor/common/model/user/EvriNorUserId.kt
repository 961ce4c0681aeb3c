package com.evrinor.common.model.user

import com.evrinor.kotlin.crypto.util.LibsodiumRandom
import com.evrinor.utils.conversion.toBase64String
import kotlinx.serialization.Serializable

@Serializable
data class EvriNorUserId (
    /**
     * Id is most commonly a base64 encoded byte array.
     * EvriNor system user exceptionally contains "SYSTEM" string.
     */
    override val id: String,
    override val version: UInt = 1u

): EvriNorId {
    init {
        // Only version 1 ids are length-checked; "h" plus base64 of 32 bytes is 45 characters, the
        // same length as the reserved SYSTEM id. Other versions pass unchecked.
        if (version == 1u && id.length != 45) {
            throw RuntimeException("Invalid size! Expected 45 but was ${id.length}")
        }


    }

    /**
     * Mirrors the init rule without throwing, so any other version returns false.
     */
    fun check(): Boolean {
        if (version == 1u && id.length == 45) {
            return true
        }
        return false
    }

    override fun stringForm(): String = id

    companion object {
        /**
         * Generate unique, random user id
         */
        fun random() = EvriNorUserId("h" + LibsodiumRandom.buf(32).toBase64String())
        /**
         * Reserved user ID.
         */
        val SYSTEM = EvriNorUserId("-------------------SYSTEM--------------------")
    }
}
