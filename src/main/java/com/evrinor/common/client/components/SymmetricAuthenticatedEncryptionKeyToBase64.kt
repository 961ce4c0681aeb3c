/*
 * Encodes the data bytes of a SymmetricAuthenticatedEncryptionKey as Base64 and maps null to null.
 */
package com.evrinor.common.client.components

import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryptionKey
import com.evrinor.utils.conversion.toBase64String

@OptIn(ExperimentalUnsignedTypes::class)
internal object SymmetricAuthenticatedEncryptionKeyToBase64 : (SymmetricAuthenticatedEncryptionKey?) -> String? {
    override fun invoke(it: SymmetricAuthenticatedEncryptionKey?): String? {
        // Only key.data is encoded; no other state of the key is written.
        return it?.let { key -> key.data.toBase64String() }
    }
}
