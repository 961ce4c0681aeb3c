/*
 * Wraps a sync function as a no-argument callback that just calls it.
 */
package com.evrinor.identity.client.compose.screens.registration

internal class SyncScreenLargeInvokeSync(
    private val sync: () -> Unit
) : () -> Unit {
    override fun invoke() {
        sync()
    }
}
