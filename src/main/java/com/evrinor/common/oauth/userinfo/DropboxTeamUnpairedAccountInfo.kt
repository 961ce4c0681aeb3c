/*
 * Holds account profile fields decoded by kotlinx.serialization, with each snake_case JSON key
 * mapped onto a property by its SerialName, and exposes them through UserInfo.
 */
package com.evrinor.common.oauth.userinfo

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object missing any key still decodes, giving an empty
 * string, false, an empty Name or null instead of failing.
 */
@Serializable
data class DropboxTeamUnpairedAccountInfo(
        @SerialName("account_id")
        val accountId: String = "",
        @SerialName("account_type")
        val accountType: AccountType? = null,
        @SerialName("country")
        val country: String = "",
        @SerialName("disabled")
        val disabled: Boolean = false,
        @SerialName("email")
        val email: String = "",
        @SerialName("email_verified")
        val emailVerified: Boolean = false,
        @SerialName("is_paired")
        val isPaired: Boolean = false,
        @SerialName("locale")
        val locale: String = "",
        @SerialName("name")
        val name: Name = Name(),
        @SerialName("profile_photo_url")
        val profilePhotoUrl: String = "",
        @SerialName("referral_link")
        val referralLink: String = "",
        @SerialName("root_info")
        val rootInfo: RootInfo? = null
): UserInfo{
    /**
     * The email serves as the username, so an object decoded without an email key yields an empty
     * username.
     */
    override fun getUsername(): String = email
}
