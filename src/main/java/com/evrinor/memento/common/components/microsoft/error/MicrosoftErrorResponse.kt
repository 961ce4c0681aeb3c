/*
 * Holds a token error body for kotlinx.serialization, with snake_case property names used directly
 * as JSON keys and every field defaulting to null when absent.
 */
package com.evrinor.memento.common.components.microsoft.error

import com.evrinor.memento.common.components.TokenErrorResponse
import kotlinx.serialization.Serializable

@Serializable
data class MicrosoftErrorResponse(
    val correlation_id: String? = null,
    val error: String? = null,
    val error_codes: List<Int?>? = null,
    val error_description: String? = null,
    val error_uri: String? = null,
    val timestamp: String? = null,
    val trace_id: String? = null,
): TokenErrorResponse {
    override fun errorText(): String {
        // A missing error field yields an empty string rather than null.
        return error ?: ""
    }
}
