/*
 * Named memory budgets in bytes for password hashing, from 8 KiB up to 1 GiB.
 */
package com.evrinor.crypto.ppe.pwhash

import kotlinx.serialization.Serializable

@Serializable
enum class MemoryLimit(val bytesToUse: Int) {
    INTERACTIVE(67108864),
    MIN(8192),
    MODERATE(268435456),
    SENSITIVE(1073741824)
}
