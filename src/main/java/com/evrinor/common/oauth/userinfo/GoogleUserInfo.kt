/*
 * Decodes optional profile fields and reports the email as the UserInfo username.
 */
package com.evrinor.common.oauth.userinfo

import kotlinx.serialization.Serializable

@Serializable
data class GoogleUserInfo(
    val email: String? = null,
    val id: String? = null,
    val picture: String? = null,
    val verified_email: Boolean? = null,
) : UserInfo {
    override fun getUsername(): String {
        // Throws NullPointerException if email was missing or null.
        return email!!
    }
}
