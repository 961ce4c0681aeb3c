/*
 * Holds one Dropbox account record decoded from JSON with kotlinx.serialization, along with its
 * nested account type, name and root info objects.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object missing any key still decodes to empty strings,
 * false flags or default nested objects; SerialName maps the snake_case keys to these properties.
 */
@Serializable
data class DropboxTeamUnpairedAccountInfo(
    @SerialName("account_id")
    val accountId: String = "",
    @SerialName("account_type")
    val accountType: AccountType = AccountType(),
    val country: String = "",
    val disabled: Boolean = false,
    val email: String = "",
    @SerialName("email_verified")
    val emailVerified: Boolean = false,
    @SerialName("is_paired")
    val isPaired: Boolean = false,
    val locale: String = "",
    val name: Name = Name(),
    @SerialName("profile_photo_url")
    val profilePhotoUrl: String = "",
    @SerialName("referral_link")
    val referralLink: String = "",
    @SerialName("root_info")
    val rootInfo: RootInfo = RootInfo()
)
