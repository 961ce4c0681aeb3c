/*
 * Unchecked exception carrying the validation message, marked serializable for
 * kotlinx.serialization.
 */
package com.evrinor.identity.common.components.util

import kotlinx.serialization.Serializable

@Serializable
data class UsernameValidationException(override val message: String): RuntimeException(message)
