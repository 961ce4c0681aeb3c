/*
 * Declares a serializable sealed group of identity user-operation actions under IdentityAction.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
sealed class IdentityUserOperationAction : IdentityAction()
