/*
 * Holds a Dropbox account record decoded with kotlinx.serialization, with @SerialName mapping the
 * snake_case JSON keys onto camelCase properties.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON key that is absent decodes to an empty string, false, or
 * a no-argument nested object instead of failing.
 */
@Serializable
data class DropboxUser(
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
    @SerialName("referral_link")
    val referralLink: String = "",
    @SerialName("root_info")
    val rootInfo: RootInfo = RootInfo()
)
