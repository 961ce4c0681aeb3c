/*
 * Composable entry point for subscription management that emits no UI.
 */
package com.evrinor.memento.client.compose.screens.payments

import androidx.compose.runtime.Composable

@Composable
fun SubscriptionManagement() {
    //Not implemented
}
