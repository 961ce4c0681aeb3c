/*
 * Serializable storage-management action that carries the refreshed authorization and refresh
 * token pair after a successful OAuth refresh.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.model.AuthorizationAndRefreshToken
import kotlinx.serialization.Serializable

@Serializable
data class OAuthTokenRefreshSuccess(
    val refreshedToken: AuthorizationAndRefreshToken
) : ManageStorageAction()
