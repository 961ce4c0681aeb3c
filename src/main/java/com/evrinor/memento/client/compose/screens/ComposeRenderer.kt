/*
 * Extends Hideable with a render step that draws its UI through Compose.
 */
package com.evrinor.memento.client.compose.screens

import androidx.compose.runtime.Composable

interface ComposeRenderer: Hideable {

    /**
     * Being Composable, render can only be called from another Composable function during
     * composition.
     */
    @Composable
    fun render()

}
