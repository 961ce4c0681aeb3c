/*
 * Supplies the de_DE server-failure message, replacing only the wording and still appending the
 * given reason at the end.
 */
package com.evrinor.common.localization

import com.evrinor.annotations.LocalizedStringImplementation

@LocalizedStringImplementation("de_DE")
object CommonExceptionsStringsDeDe: CommonExceptionsStrings() {
    override fun generalServerException(reason: String): String {
        return "Server konnte die Anfrage nicht verarbeiten, Grund angegeben: $reason"
    }
}
