/*
 * Wraps a locale code string inline; the companion holds two codes.
 */
package com.evrinor.utils.locale

@JvmInline
value class Locale(val locale: String) {
    companion object {
        const val en_US = "en_US"
        const val de_DE = "de_DE"
    }
}
