/*
 * Named operation counts for password hashing, from 1 up to the largest 32-bit unsigned value.
 */
package com.evrinor.crypto.ppe.pwhash

import kotlinx.serialization.Serializable

@Serializable
enum class OpsLimit(val optToUse: ULong) {
    INTERACTIVE(2UL),
    MAX(4294967295UL),
    MIN(1UL),
    MODERATE(3UL),
    SENSITIVE(4UL)
}
