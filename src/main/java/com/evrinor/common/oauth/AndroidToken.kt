package com.evrinor.common.oauth

import kotlinx.datetime.Instant

/**
 * Expiry may be null, so callers cannot rely on a known expiration time.
 */
data class AndroidToken(
    /**
     * Android Account Name
     */
    val accountName: String,
    /**
     * Android Account Type (Domain)
     */
    val accountType: String,
    /**
     * OAuth 2 token
     */
    val token: String,
    /**
     * Expiration time
     */
    val expiresAt: Instant? = null
)
