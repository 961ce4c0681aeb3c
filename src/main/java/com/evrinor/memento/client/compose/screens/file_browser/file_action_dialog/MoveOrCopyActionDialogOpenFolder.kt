/*
 * Wraps the opened folder node in a UserOpenedActionFolder action and hands it to processAction.
 * Whatever handles that action makes the resulting state changes.
 */
package com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog

import com.evrinor.common.statemachine.Action
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.client.common.statemachine.storage.UserOpenedActionFolder

suspend fun moveOrCopyActionDialogOpenFolder(processAction: (Action) -> Unit, folder: PresentableFileItemNode) {
    processAction(UserOpenedActionFolder(folder))
}
