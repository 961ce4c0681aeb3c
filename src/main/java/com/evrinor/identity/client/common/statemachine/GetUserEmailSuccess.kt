/*
 * Serializable user-operation action holding an email as a required, non-null string.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
data class GetUserEmailSuccess(val email: String) : IdentityUserOperationAction()
