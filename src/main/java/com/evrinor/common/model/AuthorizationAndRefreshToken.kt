/*
 * Holds an access token with its optional refresh token, expiry and account details, and can be
 * serialized; its string form shows only the non-secret fields, with owner passed through
 * confidential.
 */
package com.evrinor.common.model

import com.evrinor.common.deployment.confidential
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be absent from decoded data, and expiresAt is read and written as
 * ISO-8601 text.
 */
@Serializable
data class AuthorizationAndRefreshToken(
    val token: String,
    val refreshToken: String?,
    @Serializable(with = InstantIso8601Serializer::class)
    val expiresAt: Instant,
    val mementoStorageId: String = "",
    val owner: String = "",
    val scopes: String = "",
    val isAndroidAccountManagerToken: Boolean = false,
    val androidTokenAccountType: String? = null,
    val microsoftTokenWorkaround: String? = null
) {
    override fun toString(): String {
        // Token and refresh token are kept out of the string form
        return buildString {
            append(AuthorizationAndRefreshToken::class.simpleName!! + "(")
            // Values are written by position without field names, so this order must follow the
            // declaration to stay readable.
            append("$expiresAt,")
            append("$mementoStorageId,")
            append("${confidential(owner)},")
            append("$scopes,")
            append("$isAndroidAccountManagerToken,")
            append("$androidTokenAccountType,")
            append("$microsoftTokenWorkaround)")
        }
    }
}
