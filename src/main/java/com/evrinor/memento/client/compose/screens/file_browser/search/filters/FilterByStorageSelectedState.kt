/*
 * Supplies a new MutableState holding false on every call, suited as an initializer for a
 * per-storage selected flag.
 */
package com.evrinor.memento.client.compose.screens.file_browser.search.filters

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object FilterByStorageSelectedState : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
