/*
 * Serializable IdentityUserOperationAction for a failed deletion, with an optional reason that
 * defaults to null.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
data class DeleteUserAccountFailure(val failureReason: String? = null): IdentityUserOperationAction()
