/*
 * Holds a Google user record as a kotlinx-serializable data class whose six properties are all
 * nullable.
 */
package com.evrinor.memento.common.components.google

import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so input that omits a field still decodes.
 */
@Serializable
data class GoogleUser(
    val displayName: String? = null,
    val emailAddress: String? = null,
    val kind: String? = null,
    val me: Boolean? = null,
    val permissionId: String? = null,
    val photoLink: String? = null,
)
