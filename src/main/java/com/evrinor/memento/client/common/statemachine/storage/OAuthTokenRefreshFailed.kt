/*
 * Serializable storage-management action that carries the authorization and refresh token pair
 * whose OAuth refresh attempt failed.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.model.AuthorizationAndRefreshToken
import kotlinx.serialization.Serializable

@Serializable
data class OAuthTokenRefreshFailed(
    val failedToken: AuthorizationAndRefreshToken
) : ManageStorageAction()
