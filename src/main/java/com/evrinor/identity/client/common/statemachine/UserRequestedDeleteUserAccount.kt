/*
 * Declares a stateless, serializable singleton action within the IdentityUserOperationAction
 * hierarchy.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
object UserRequestedDeleteUserAccount : IdentityUserOperationAction()
