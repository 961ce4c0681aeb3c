package com.evrinor.memento.client.compose.screens.file_browser.action_problem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.communicator
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.client.compose.screens.file_browser.rememberProvidedState
import com.evrinor.memento.client.compose.screens.file_browser.FileAction
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.ui.MementoColors

// Button that sends the selected files and folders, together with the chosen target folder,
// for the given action. It is enabled only once both a selection and a target exist.
@Composable
fun AskForSolutionButton(
    selectedActionTargetFolder: MutableState<MementoFolder?>,
    action: FileAction,
    actionName: String
) {
    val processAction = communicator()
    // Delegated state lets the click handler write a copied UI state back through the same
    // provider the selection is read from.
    var fileBrowserUiState by rememberProvidedState {
        FileBrowserLocalProviders.fileBrowserUiStateExtractor()
    }
    // Both values are read once per composition, so the click handler sends the pair that the
    // enabled flag was computed from.
    val sourceModel = fileBrowserUiState.filesAndFoldersSelectedForAction
    val targetModel = selectedActionTargetFolder.value

    // The non-null assertions rely on the button being disabled while either value is null, so
    // this only runs when both exist. After sending, both the target and the selection are
    // cleared, which disables the button again and keeps one selection from being submitted twice.
    val onClick: () -> Unit = {
        processAction(action.withSelection(sourceModel!!, targetModel!!))
        selectedActionTargetFolder.value = null
        fileBrowserUiState = fileBrowserUiState.copy(filesAndFoldersSelectedForAction = null)
    }
    val buttonEnabled = sourceModel != null && targetModel != null

    // The fixed 64 dp height with the button at the end and top keeps the bar's size stable
    // whether the button is enabled or not.
    Row(modifier = Modifier.height(64.dp).fillMaxWidth(),
    horizontalArrangement = Arrangement.End,
    verticalAlignment = Alignment.Top
    ) {
        Button(
            onClick = onClick,
            modifier = Modifier.padding(end = 24.dp),
            enabled = buttonEnabled,
            colors = ButtonDefaults.buttonColors(
                backgroundColor = MementoColors.Primary500.composeColor()
            )
        ) {
            Text(
                actionName,
                color = MaterialTheme.colors.onPrimary
            )
        }
    }

}
