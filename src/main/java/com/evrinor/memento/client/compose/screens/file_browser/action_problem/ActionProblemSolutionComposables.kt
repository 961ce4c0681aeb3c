package com.evrinor.memento.client.compose.screens.file_browser.action_problem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.shared.DialogBackground
import com.evrinor.memento.client.common.statemachine.storage.UserRequestedCancelTransfer
import com.evrinor.memento.common.components.file_validation.UIFileActionProblem

/**
 * Shows every problem for one transfer; problemListKey identifies the transfer that gets cancelled
 * on dismiss.
 */
@Composable
fun ShowTransferListProblemDialog(problemListKey: UInt, problemList: List<UIFileActionProblem>, isSource: Boolean = true) {
    val processAction = communicator()
    // Dismissing the background cancels the transfer
    val onCancel: () -> Unit = remember(processAction, problemListKey) {
        {
            processAction(UserRequestedCancelTransfer(problemListKey))
        }
    }
    // Drawn before the list so the background sits beneath it in the composition.
    DialogBackground(onClick = onCancel)
    TransferProblemList(problemListKey, problemList, isSource)
}

@Composable
fun ShowActionProblemDialog(problemListKey: UInt, problem: UIFileActionProblem) {
    // Dismissing this background does nothing, so unlike the transfer list dialog, a tap outside
    // never cancels; the user has to act inside ActionProblemDialog.
    DialogBackground(onClick = {})
    ActionProblemDialog(problemListKey, problem)
}
