package com.evrinor.memento.client.compose.screens.welcome

/**
 * Wraps the dismiss callback as a plain function object.
 */
internal class OnDismissClick(private val onDismiss : () -> Unit) : () -> Unit{
    override fun invoke() {
        onDismiss()
    }
}
