/*
 * Stateless serializable singleton IdentityUserOperationAction for a successful deletion; it
 * carries no data.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
object DeleteUserAccountSuccess: IdentityUserOperationAction()
