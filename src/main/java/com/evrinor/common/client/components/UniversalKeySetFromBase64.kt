/*
 * Turns a Base64 string into a UniversalKeySet and returns null for a null string.
 */
package com.evrinor.common.client.components

import com.evrinor.common.model.crypto.UniversalKeySet
import com.evrinor.utils.conversion.ubyteArrayFromBase64String

internal object UniversalKeySetFromBase64 : (String?) -> UniversalKeySet? {
    override fun invoke(it: String?): UniversalKeySet? {
        // The decoded bytes are parsed by UniversalKeySet.deserializeFromUByteArray.
        return it?.let { UniversalKeySet.deserializeFromUByteArray(it.ubyteArrayFromBase64String()) }
    }
}
