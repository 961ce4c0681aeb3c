/*
 * Collects bottom sheet values and keeps the UI state in step with them: when the sheet reaches
 * Hidden, it clears showBottomDrawer, while Expanded and HalfExpanded leave the state unchanged.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens

import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class SheetValueCollector(
    private val fileBrowserUiState: MutableState<FileBrowserLocalProviders.FileBrowserUiState>
) : FlowCollector<ModalBottomSheetValue> {
    override suspend fun emit(value: ModalBottomSheetValue) {
        // The when lists all three sheet values, so every emission is handled explicitly.
        when (value) {
            ModalBottomSheetValue.Hidden -> {
                // Keep the UI state in sync once the sheet has been dismissed
                if (fileBrowserUiState.value.showBottomDrawer) {
                    fileBrowserUiState.value =
                        fileBrowserUiState.value.copy(showBottomDrawer = false)
                }
            }
            ModalBottomSheetValue.Expanded -> {
                //No need
            }

            ModalBottomSheetValue.HalfExpanded -> {
                //No need
            }
        }
    }
}
