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

/**
 * Shows a naming problem with the given text and reports it as seen under problemKey once the user
 * closes it.
 */
@Composable
internal fun ShowRenameOrCreateFolderProblemDialog(
    problemKey: UInt,
    text: String,
) {
    val process = communicator<Action>()
    DialogBackground(
        onDismiss = remember(process, problemKey) {
            {
                process(
                    UserSawRenameProblems(
                        problemKey = problemKey
                    )
                )
            }
        }
    )
    val alert = ErrorDialog(
        text = EvriNorAlertDialogText(
            title = MementoStrings.mementoFileBrowserScreenStrings.namingProblem,
            text = text,
            okButton = EvriNorStrings.commonStrings.ok
        ),
        onConfirm = remember(process, problemKey) {
            {
                process(
                    UserSawRenameProblems(
                        problemKey = problemKey
                    )
                )
            }
        }
    )
    EvriNorAlertDialogComposable(
        data = alert,
        width = 528.dp
    )
}
