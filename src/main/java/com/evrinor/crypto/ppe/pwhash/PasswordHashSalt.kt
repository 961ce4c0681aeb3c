/*
 * Holds a serializable password salt whose length is checked by checkSize against
 * PasswordHashing.SALT_SIZE each time an instance is constructed.
 */
package com.evrinor.crypto.ppe.pwhash

import com.evrinor.crypto.ppe.utils.CryptoParameter
import com.evrinor.crypto.ppe.utils.checkSize
import com.evrinor.utils.serialization.UByteArraySerializer
import kotlinx.serialization.Serializable

@Serializable
public data class PasswordHashSalt(
    @Serializable(with = UByteArraySerializer::class)
    override val data: UByteArray
): CryptoParameter() {
    init {
        checkSize(data, PasswordHashing.SALT_SIZE)
    }
}
