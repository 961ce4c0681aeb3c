/*
 * Turns a click at a character offset in the explanation text into showing the explanation.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.AnnotatedString

private class PasswordlessLinkClick(
    private val passwordlessExplanationText: AnnotatedString,
    private val showExplanationDelegate: MutableState<Boolean>,
) : (Int) -> Unit {
    override operator fun invoke(offset: Int) {
        // The query over the range offset..offset finds only annotations tagged "passwordless"
        // that cover the clicked character. A click elsewhere returns an empty list and leaves the
        // flag unchanged.
        passwordlessExplanationText
            .getStringAnnotations("passwordless", offset, offset)
            .firstOrNull()
            ?.let {
                showExplanationDelegate.value = true
            }
    }
}
