/*
 * Serializable user record in which both fields default to null when missing from the input.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

@Serializable
data class MicrosoftUser(
    val displayName: String? = null,
    val id: String? = null
)
