/*
 * Wraps a no-argument callback as a function object that forwards each call.
 */
package com.evrinor.identity.client.compose.screens.registration

class TosPPCardClickHandler(private val onClick: () -> Unit) : () -> Unit {
    override fun invoke() {
        onClick()
    }

}
