/*
 * Same shape as HideAlertDialog: a serializable action whose optional alert type defaults to null.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

@Serializable
data class HideAppTooOldAlertDialog(
    val alertType: String? = null
) : IdentityRegistrationAction()
