/*
 * Deserialises the token endpoint's error body; errorText gives the error code, or an empty string
 * when the code is missing.
 */
package com.evrinor.memento.common.components.google.error

import com.evrinor.memento.common.components.TokenErrorResponse
import kotlinx.serialization.Serializable

/**
 * Error body of a failed Google OAuth token request.
 */
@Serializable
data class GoogleErrorResponse(
    val error: String? = null,
    val error_description: String? = null,
) : TokenErrorResponse {
    override fun errorText(): String {
        return error ?: ""
    }
}
