/*
 * Serializable sealed root for registration actions, nested under the IdentityAction hierarchy.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
sealed class IdentityRegistrationAction : IdentityAction()
