/*
 * Adds a sealed, serializable branch of IdentityAction, whose subclasses must sit in this module
 * and package.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
sealed class IdentityAddingNewDeviceAction: IdentityAction()
