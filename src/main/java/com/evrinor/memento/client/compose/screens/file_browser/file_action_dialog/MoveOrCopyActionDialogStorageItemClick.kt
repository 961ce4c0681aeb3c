/*
 * Handles a click on a storage entry. It writes that storage's id into the selected-storage state,
 * then closes the dropdown by setting its visibility state to false.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import androidx.compose.runtime.MutableState
import com.evrinor.memento.common.components.IndividualStorageState

class MoveOrCopyActionDialogStorageItemClick(
    val storage: IndividualStorageState,
    val selectedStorageIdState: MutableState<String>,
    val showDropdownState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        selectedStorageIdState.value = storage.storageId
        showDropdownState.value = false
    }
}
