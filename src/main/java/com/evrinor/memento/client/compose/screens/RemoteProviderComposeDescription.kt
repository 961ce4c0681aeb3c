/*
 * Pairs an add-storage label, read lazily through a function, with a provider icon; the label
 * defaults to a fixed placeholder.
 */
package com.evrinor.memento.client.compose.screens

import com.evrinor.common.ui.EvriNorDrawable

data class RemoteProviderComposeDescription (
    val addStorageString: () -> String = {"Placeholder" },
    val icon: EvriNorDrawable
)
