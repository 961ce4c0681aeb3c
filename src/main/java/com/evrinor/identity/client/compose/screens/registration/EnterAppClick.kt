/*
 * Click callback that only calls the given enterApp function.
 */
package com.evrinor.identity.client.compose.screens.registration

internal class EnterAppClick(
    private val enterApp: () -> Unit
) : () -> Unit {
    override fun invoke() {
        enterApp()
    }
}
