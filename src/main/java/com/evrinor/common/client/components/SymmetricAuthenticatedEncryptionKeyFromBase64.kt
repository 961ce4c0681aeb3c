/*
 * Decodes a Base64 string into a SymmetricAuthenticatedEncryptionKey and passes null through
 * unchanged.
 */
package com.evrinor.common.client.components

import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionKey
import com.evrinor.utils.conversion.ubyteArrayFromBase64String

@OptIn(ExperimentalUnsignedTypes::class)
internal object SymmetricAuthenticatedEncryptionKeyFromBase64 : (String?) -> SymmetricAuthenticatedEncryptionKey? {
    override fun invoke(it: String?): SymmetricAuthenticatedEncryptionKey? {
        // The decoded unsigned bytes go straight to the key constructor; a null input skips
        // decoding.
        return it?.let { SymmetricAuthenticatedEncryptionKey(it.ubyteArrayFromBase64String()) }
    }
}
