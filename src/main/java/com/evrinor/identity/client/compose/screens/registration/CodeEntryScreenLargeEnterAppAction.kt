/*
 * Wraps the enterApp callback as a function object that forwards each call.
 */
package com.evrinor.identity.client.compose.screens.registration

internal class CodeEntryScreenLargeEnterAppAction(
    private val enterApp: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        enterApp()
    }
}
