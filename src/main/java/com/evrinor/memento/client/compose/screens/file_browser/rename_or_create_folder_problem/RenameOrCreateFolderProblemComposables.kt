/*
 * Shows an error dialog about a naming problem in a rename or folder creation, using the caller's
 * message text. Clicking the background and pressing OK both send UserSawRenameProblems carrying
 * problemKey as its operationId.
 */
package com.evrinor.memento.client.compose.screens.file_browser.rename_or_create_folder_problem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.shared.DialogBackground
import com.evrinor.common.client.compose.shared.ErrorDialog
import com.evrinor.common.client.compose.shared.EvriNorAlertDialogComposable
import com.evrinor.common.client.compose.shared.EvriNorAlertDialogText
import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.statemachine.Action
import com.evrinor.memento.client.common.statemachine.storage.UserSawRenameProblems
import com.evrinor.memento.common.localization.MementoStrings

@Composable
internal fun ShowRenameOrCreateFolderProblemDialog(
    problemKey: UInt,
    text: String,
) {
    // The communicator function sends actions; it is one of the keys of both remember calls below.
    val process = communicator()
    DialogBackground(
        onClick = remember(process, problemKey) {
            {
                // Remembered per process and problemKey, so recompositions keep the same lambda
                // and a new key builds one that sends the new id.
                process(
                    UserSawRenameProblems(
                        operationId = problemKey
                    )
                )
            }
        }
    )
    // The title is fixed; only the message text varies with the caller.
    val alert = ErrorDialog(
        dialogText = EvriNorAlertDialogText(
            title = MementoStrings.mementoFileBrowserScreenStrings.namingProblem,
            text = text,
            acceptText = EvriNorStrings.commonStrings.ok
        ),
        acceptAction = remember(process, problemKey) {
            {
                process(
                    UserSawRenameProblems(
                        operationId = problemKey
                    )
                )
            }
        }
    )
    // The dialog width is fixed at 528 dp.
    EvriNorAlertDialogComposable(
        data = alert,
        width = 528.dp
    )
}
