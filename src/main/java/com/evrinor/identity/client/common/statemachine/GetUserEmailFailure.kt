/*
 * Serializable user-operation action holding an optional failure reason, null by default.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
data class GetUserEmailFailure(val failureReason: String? = null) : IdentityUserOperationAction()
