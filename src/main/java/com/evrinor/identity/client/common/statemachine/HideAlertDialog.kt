/*
 * Serializable IdentityRegistrationAction carrying an optional alert type that defaults to null
 * when omitted.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
data class HideAlertDialog(
    val alertType: String? = null
) : IdentityRegistrationAction()
