/*
 * Holds confidential key bytes of a length chosen by the caller, checked against expectedSize at
 * construction, with toString left to the confidential base class.
 */
package com.evrinor.crypto.ppe.kdf

import com.evrinor.crypto.ppe.utils.ConfidentialCryptoParameter
import com.evrinor.crypto.ppe.utils.checkSize

data class CryptoKey(override val data: UByteArray, val expectedSize: Int): ConfidentialCryptoParameter() {

    init {
        checkSize(data, expectedSize)
    }

    override fun toString(): String {
        return super.toString()
    }
}
