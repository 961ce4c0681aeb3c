// Small stand-in replacement of the maker's libsodium binding library: it hands the work to the
// system libsodium through JNA.
package com.evrinor.kotlin.crypto.util

/**
 * The libsodium base64 variants in use, with their sodium_base64_VARIANT_* values.
 */
enum class Base64Variants(internal val value: Int) {
    /**
     * libsodium also has the original-alphabet variants, 1 and 3, which this enum leaves out.
     */
    URLSAFE(5),
    URLSAFE_NO_PADDING(7)
}
