/*
 * Contract for types whose content is a single UByteArray, giving them URL-safe Base64 encoding of
 * it by default.
 */
package com.evrinor.crypto.ppe.utils

import com.evrinor.kotlin.crypto.util.Base64Variants
import com.evrinor.kotlin.crypto.util.LibsodiumUtil

public interface BackedByUByteArray {
    public val data: UByteArray

    public fun toBase64String(): String {
        return LibsodiumUtil.toBase64(data, Base64Variants.URLSAFE)
    }
}
