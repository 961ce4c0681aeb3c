/*
 * Declares a stateless, serializable singleton action within the IdentityRegistrationAction
 * hierarchy.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
object UserSawRationale : IdentityRegistrationAction()
