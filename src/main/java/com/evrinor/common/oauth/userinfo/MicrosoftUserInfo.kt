/*
 * Holds deserialized user profile fields, each optional, and supplies the principal name as
 * username.
 */
package com.evrinor.common.oauth.userinfo

import kotlinx.serialization.Serializable

@Serializable
data class MicrosoftUserInfo(
    val displayName: String? = null,
    val givenName: String? = null,
    val id: String? = null,
    val surname: String? = null,
    val userPrincipalName: String? = null
) : UserInfo {
    /**
     * Throws NullPointerException when userPrincipalName is null or absent.
     */
    override fun getUsername(): String = userPrincipalName!!
}
