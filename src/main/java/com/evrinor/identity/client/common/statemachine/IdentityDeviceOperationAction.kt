/*
 * Adds a second sealed IdentityAction branch, so a when over its subclasses can be exhaustive.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
sealed class IdentityDeviceOperationAction: IdentityAction()
