/*
 * Serializable request carrying the email address that a connector code is requested for.
 */
package com.evrinor.identity.common.usecase.registration

import kotlinx.serialization.Serializable

@Serializable
data class PasswordlessConnectorCodeRequest(
    val email: String
)
