/*
 * Contract implemented by CryptoParameter, whose erase zeroes its backing bytes.
 */
package com.evrinor.crypto.ppe.utils

interface Eraseable {

    fun erase()
}
