/*
 * Contract for token error responses that expose their error as text.
 */
package com.evrinor.memento.common.components

interface TokenErrorResponse {
    fun errorText() : String
}
