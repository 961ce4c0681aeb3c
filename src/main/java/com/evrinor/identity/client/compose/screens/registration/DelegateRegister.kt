/*
 * Wraps a register callback as a no-argument function object that forwards each call.
 */
package com.evrinor.identity.client.compose.screens.registration

private class DelegateRegister(
    private val register: () -> Unit,
) : () -> Unit {
    override operator fun invoke() = register()
}
