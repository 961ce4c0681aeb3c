/*
 * A serializable holder for a password hash, stored as one string.
 */
package com.evrinor.crypto.ppe.pwhash

import kotlinx.serialization.Serializable

@Serializable
data class HashedPassword(val data: String)
