/*
 * Implements TokenErrorResponse with a constant error text that reports a JSON parsing failure.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.components.TokenErrorResponse

internal class ParsingFailedTokenError: TokenErrorResponse {
    override fun errorText(): String = "Parsing json failed, no error text."
}
