/*
 * Adapts an error body with a tag and summary to TokenErrorResponse, reporting the tag as its
 * text.
 */
package com.evrinor.memento.common.components.dropbox.error

import com.evrinor.memento.common.components.TokenErrorResponse

data class DropboxErrorResponse(
    val error: Error,
    val error_summary: String
) : TokenErrorResponse {
    override fun errorText(): String {
        return error.tag;
    }
}
