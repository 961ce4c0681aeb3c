/*
 * Serializes a UniversalKeySet to unsigned bytes and Base64-encodes them; null stays null.
 */
package com.evrinor.common.client.components

import com.evrinor.common.model.crypto.UniversalKeySet
import com.evrinor.utils.conversion.toBase64String

internal object UniversalKeySetToBase64 : (UniversalKeySet?) -> String? {
    override fun invoke(it: UniversalKeySet?): String? {
        return it?.serializeToUByteArray()?.toBase64String()
    }
}
