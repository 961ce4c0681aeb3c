/*
 * Renders the dialogs shown when a file transfer or file action runs into problems, plus a button
 * that starts an action on the current selection. Each composable gets a dispatch function from
 * communicator() and turns clicks into state-machine actions tagged with a UInt problem-list key:
 * cancel the transfer, solve one problem, or apply one solution to all. Both dialog entry points
 * emit a DialogBackground before the dialog body, but only the transfer-list variant lets a
 * background click cancel. Both dialog bodies draw each problem through FileItemWithBackground.
 * AskForSolutionButton reads the shared file-browser UI state, sends the selection with the chosen
 * target, then clears both.
 */
package com.evrinor.memento.client.compose.screens.file_browser.action_problem

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Checkbox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.shared.DialogBackground
import com.evrinor.common.client.compose.util.ShapeUtil
import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.statemachine.Action
import com.evrinor.memento.client.common.statemachine.storage.UserClickedApplyToAll
import com.evrinor.memento.client.common.statemachine.storage.UserRequestedCancelTransfer
import com.evrinor.memento.client.common.statemachine.storage.UserSolvedSingleTransferProblem
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.client.compose.screens.file_browser.FileAction
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders
import com.evrinor.memento.client.compose.screens.file_browser.rememberProvidedState
import com.evrinor.memento.common.components.file_validation.FileTransferProblem
import com.evrinor.memento.common.components.file_validation.FileTransferSolution
import com.evrinor.memento.common.components.file_validation.UIFileActionProblem
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.ui.MementoColors

/**
 * Entry point for a list of transfer problems; isSource only picks which header string the list
 * shows, and it defaults to the source wording.
 */
@Composable
fun ShowTransferListProblemDialog(problemListKey: UInt, problemList: List<UIFileActionProblem>, isSource: Boolean = true) {
    val processAction = communicator()
    // Dismissing the background cancels the transfer
    val onCancel: () -> Unit = remember(processAction, problemListKey) {
        {
            // The remember keys mean a new lambda is built only when the dispatcher or the list
            // key changes, so recompositions for the same transfer reuse one click handler.
            processAction(UserRequestedCancelTransfer(problemListKey))
        }
    }
    // The background is emitted before the list, so the list comes after it in the caller's
    // layout, and a background click is routed to the cancel handler.
    DialogBackground(onClick = onCancel)
    TransferProblemList(problemListKey, problemList, isSource)
}

/**
 * Entry point for a single action problem; the background click handler does nothing, so the
 * dialog can only be left through Replace, Rename or the X icon.
 */
@Composable
fun ShowActionProblemDialog(problemListKey: UInt, problem: UIFileActionProblem) {
    DialogBackground(onClick = {})
    ActionProblemDialog(problemListKey, problem)
}

/**
 * Single-conflict dialog: shows one problem, an apply-to-all checkbox and Replace/Rename buttons,
 * each of which sends exactly one action and then disables both buttons.
 */
@Composable
fun ActionProblemDialog(key: UInt, fileProblem: UIFileActionProblem) {
    val processAction = communicator()
    // Remembered without keys, so the checkbox value survives recompositions with a new
    // fileProblem as long as this dialog stays in the same place in composition.
    val applyToAll = remember { mutableStateOf(false) }
    // Keyed by the sum of the list key and the problem id, so a new sum resets the buttons to
    // enabled. For example, key 3 with problem 5 gives 8; when problem 6 arrives the key becomes 9
    // and a fresh enabled state is created.
    val isButtonEnabled = remember(key + fileProblem.problemId) { mutableStateOf(true) }

    // Fixed 384 dp width; the clip comes before the background so the surface colour is drawn with
    // rounded corners.
    Column(
        modifier = Modifier
            .width(384.dp)
            .clip(ShapeUtil.roundedCornerShape)
            .background(color = MaterialTheme.colors.surface),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.padding(top = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(40.dp)
                    .clip(ShapeUtil.roundedCornerShape)
                    .padding(start = 24.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {

                Text(
                    text = MementoStrings.mementoFileBrowserScreenStrings.actionProblems,
                    color = MementoColors.Shade500.composeColor(),
                    style = EvriNorTextStyles.h4,
                    modifier = Modifier.padding(end = 24.dp)
                )
                // A nested full-width row with End arrangement pushes the close icon to the right
                // edge after the title.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // X button
                    Image(
                        painter = MementoDrawables.exitIcon.asPainter(),
                        contentDescription = MementoDrawables.exitIcon.description(),
                        colorFilter = ColorFilter.tint(MementoColors.Shade900.composeColor()),
                        modifier = Modifier
                            .align(Alignment.CenterVertically)
                            .padding(end = 16.dp)
                            .clickable() {
                                // The close icon cancels the whole transfer for this key, not just
                                // the single problem shown.
                                processAction(UserRequestedCancelTransfer(key))
                            }
                    )

                }
            }
        }
        Text(
            text = MementoStrings.mementoFileBrowserScreenStrings.multipleFilesSameName,
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .padding(top = 16.dp, bottom = 24.dp)
        )

        Row(
            modifier = Modifier.padding(horizontal = 24.dp)
        ) {
            // Passing true shows the problem's message, so fileProblem.message must be non-null
            // here.
            FileItemWithBackground(fileProblem, true)
        }


        // SpaceBetween puts the checkbox group on the left and the two buttons on the right.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Checkbox(
                    checked = applyToAll.value,
                    onCheckedChange = { applyToAll.value = it }
                )
                Text(
                    text = MementoStrings.mementoFileBrowserScreenStrings.applyToAll,
                    modifier = Modifier.padding(bottom = 6.dp),
                    fontSize = 12.sp,
                    color = MementoColors.Primary500.composeColor()
                )

            }
            // With apply-to-all checked, the solution is sent for the whole list without a problem
            // id; otherwise only this problem id gets REPLACE. Both branches then disable the
            // buttons.
            OutlinedButton(
                enabled = isButtonEnabled.value,
                onClick = {
                    if (applyToAll.value) {
                        processAction(UserClickedApplyToAll(key, FileTransferSolution.REPLACE))
                        // Disabling stops a second dispatch for the same problem; the buttons come
                        // back only when the remember key above changes.
                        isButtonEnabled.value = false
                    } else {
                        processAction(
                            UserSolvedSingleTransferProblem(
                                key,
                                fileProblem.problemId,
                                FileTransferSolution.REPLACE
                            )
                        )
                        isButtonEnabled.value = false
                    }
                },
                content = {
                    Text(
                        text = MementoStrings.mementoFileBrowserScreenStrings.replaceButton,
                        color = MementoColors.Primary500.composeColor()
                    )
                },
                border = BorderStroke(
                    width = 2.dp,
                    color = MementoColors.Primary500.composeColor()
                ),
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = MaterialTheme.colors.surface
                )
            )
            // Mirrors the Replace button with RENAME and the same disable-after-click rule, so at
            // most one of the two solutions is sent per problem key.
            Button(
                modifier = Modifier.padding(start = 16.dp),
                enabled = isButtonEnabled.value,
                onClick = {
                    if (applyToAll.value) {
                        processAction(UserClickedApplyToAll(key, FileTransferSolution.RENAME))
                        isButtonEnabled.value = false
                    } else {
                        processAction(
                            UserSolvedSingleTransferProblem(
                                key,
                                fileProblem.problemId,
                                FileTransferSolution.RENAME
                            )
                        )
                        isButtonEnabled.value = false
                    }
                },
                content = {
                    Text(
                        text = MementoStrings.mementoFileBrowserScreenStrings.renameButton,
                        color = MementoColors.Primary100.composeColor()
                    )
                },
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = MementoColors.Primary500.composeColor()
                )
            )
        }
    }
}

// Shows the problems of a transfer with a header, a scrollable problem list and ways to cancel the transfer.
@Composable
fun TransferProblemList(
    problemListKey: UInt,
    fileProblemList: List<UIFileActionProblem>,
    isSource: Boolean
) {
    // Typed explicitly so the remembered lambdas below can call it with any Action.
    val processAction: (Action) -> Unit = communicator()

    // The header names the side of the transfer that has the problems: source when isSource is
    // true, destination otherwise.
    val s = if (isSource) {
        MementoStrings.mementoFileBrowserScreenStrings.sourceProblems
    } else {
        MementoStrings.mementoFileBrowserScreenStrings.destinationProblems
    }
    // Fixed 464 by 328 dp; SpaceBetween spreads header, message, list and footer over that height.
    Column(
        modifier = Modifier
            .height(464.dp)
            .width(328.dp)
            .clip(ShapeUtil.roundedCornerShape)
            .background(MaterialTheme.colors.surface),
        verticalArrangement = Arrangement.SpaceBetween,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.padding(top = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().height(40.dp).clip(ShapeUtil.roundedCornerShape).padding(
                    start = 24.dp
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = s,
                    modifier = Modifier.padding(end = 24.dp),
                    style = EvriNorTextStyles.h4,
                    color = MementoColors.Shade500.composeColor(),
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Remembered per dispatcher and list key, the same way as the background handler,
                // so the icon keeps a stable click lambda.
                val cancelFromIcon = remember(
                    processAction,
                    problemListKey,
                ) {
                    {
                        processAction(UserRequestedCancelTransfer(problemListKey))
                    }
                }
                Image(
                    painter = MementoDrawables.exitIcon.asPainter(),
                    contentDescription = MementoDrawables.exitIcon.description(),
                    modifier = Modifier.align(Alignment.CenterVertically).padding(end = 16.dp)
                        .clickable(onClick = cancelFromIcon),
                    colorFilter = ColorFilter.tint(
                        MementoColors.Shade900.composeColor()
                    ),
                )
            }
        }

        Text(
            MementoStrings.mementoFileBrowserScreenStrings.seemsToBeAProblem,
            modifier = Modifier.padding(start = 24.dp, top = 8.dp, bottom = 8.dp)
        )

        // This list state is shared by the LazyColumn and the drag handler, so drag deltas move
        // the same list that is displayed.
        val fileLazyColumnState = rememberLazyListState()

        // The delta is negated and scaled by 2.7: a downward drag of 10 px dispatches -27 px,
        // which moves the list toward its start, like pulling the content down.
        val verticalDraggableState = rememberDraggableState { delta ->
            // Each drag event scrolls the list at once by its amplified delta, so consecutive
            // deltas add up during a fast drag.
            fileLazyColumnState.dispatchRawDelta(-delta*2.7f)
        }
        // The scroll area takes 70% of the height the column offers it, leaving room for the
        // message above and the footer below.
        Box(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp).fillMaxHeight(0.7f),
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(top = 8.dp)
                    .draggable(
                        state = verticalDraggableState,
                        orientation = Orientation.Vertical,
                    ),
                state = fileLazyColumnState,
            ) {
                // Each problem is drawn with its error message. An empty list renders an empty scroll
                // area.
                itemsIndexed(fileProblemList) { _, fileProblem ->
                    FileItemWithBackground(fileProblem, true)
                }
            }
        }
        // A 64 dp footer keeps the cancel button right-aligned at the bottom of the dialog.
        Row(
            modifier = Modifier.height(64.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Sends the same cancel action as the close icon, so both paths end the transfer for
            // this key.
            val cancelFromButton = remember(
                processAction,
                problemListKey,
            ) {
                {
                    processAction(UserRequestedCancelTransfer(problemListKey))
                }
            }
            Button(
                onClick = cancelFromButton,
                modifier = Modifier.padding(end = 24.dp),
                colors = ButtonDefaults.buttonColors(backgroundColor = MementoColors.Primary500.composeColor())

            ) {
                Text( MementoStrings.mementoFileBrowserScreenStrings.cancelTransfer, style = EvriNorTextStyles.bodyBold)
            }

        }
    }
}

// Draws a problem file item's icon and name on a rounded background, followed by
// its path and, optionally, the error message.
@Composable
fun FileItemWithBackground(fileProblem: UIFileActionProblem, showErrorName: Boolean) {
    // The source item may be null; the icon choice copes with that, but the name text below does
    // not.
    val fileItem = fileProblem.sourceFileItem
    // Folders get the folder icon; files and any other value, null included, fall back to the file
    // icon.
    val icon = when (fileItem) {
        is MementoFolder -> MementoDrawables.folderIcon
        is MementoFile -> MementoDrawables.fileIcon
        else -> MementoDrawables.fileIcon
    }
    Column() {
        Row(
            modifier = Modifier
                .clip(ShapeUtil.roundedCornerShape)
                .width(280.dp)
                .height(40.dp)
                .background(MementoColors.Shade200.composeColor()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // For NOT_ENOUGH_SPACE, the row shows a fixed notice in place of the icon and name, so
            // the source item is not read here.
            if (fileProblem.problemType == FileTransferProblem.NOT_ENOUGH_SPACE) {
                Text(
                    text = MementoStrings.actionProblemsString.notEnoughSpace,
                    modifier = Modifier.padding(
                        start = 16.dp,
                    ),
                    color = MementoColors.Shade900.composeColor(),
                    fontSize = 12.sp,
                )
            } else {
                Image(
                    icon.asPainter(),
                    icon.description(),
                    modifier = Modifier.align(Alignment.CenterVertically).padding(horizontal = 16.dp),
                    colorFilter = ColorFilter.tint(MementoColors.Shade700.composeColor()),
                )

                // The !! means a problem of any other type must carry a source item, or this line
                // throws.
                Text(
                    text = fileItem?.name!!,
                    color = MementoColors.Shade900.composeColor(),
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                )
            }
        }

        Column {
            Row(
                modifier = Modifier.padding(start = 20.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = EvriNorStrings.commonStrings.path + ": ",
                    color = MementoColors.Shade900.composeColor(),
                    fontSize = 12.sp,
                )
                // The target path is preferred when a target exists; otherwise the source path is
                // shown, and an empty string when that is missing too.
                if (fileProblem.targetFileItem == null) {
                    Text(
                        text = fileProblem.sourceFileItem?.fullPath() ?: "",
                        color = MementoColors.Shade900.composeColor(),
                        fontSize = 12.sp,
                    )
                } else {
                    Text(
                        text = fileProblem.targetFileItem?.fullPath() ?: "",
                        color = MementoColors.Shade900.composeColor(),
                        fontSize = 12.sp,
                    )
                }
            }
        }
        // When true, the message is read with !!, so callers that request it must supply a
        // non-null message; both dialogs in this file pass true.
        if (showErrorName) {
            Text(
                text = fileProblem.message!!,
                modifier = Modifier.padding(
                    top = 8.dp,
                    bottom = 8.dp,
                ),
                color = MementoColors.Error700.composeColor(),
                style = EvriNorTextStyles.bodyXXSmall,
            )
        }
    }
}

// Button that sends the selected files and folders, together with the chosen target folder,
// for the given action. It is enabled only once both a selection and a target exist.
@Composable
fun AskForSolutionButton(
    selectedActionTargetFolder: MutableState<MementoFolder?>,
    action: FileAction,
    actionName: String
) {
    // The dispatcher sends the combined selection-plus-target action when the button is clicked.
    val processAction = communicator()
    // Delegated state read from the file-browser providers; assigning to it replaces the held UI
    // state, which is how the selection is cleared after a click.
    var fileBrowserUiState by rememberProvidedState {
        FileBrowserLocalProviders.fileBrowserUiStateExtractor()
    }
    val sourceModel = fileBrowserUiState.filesAndFoldersSelectedForAction
    val targetModel = selectedActionTargetFolder.value

    // The !! calls rely on the button being enabled only when both values are non-null. Order
    // matters: the action is sent first, then the target and the selection are cleared, so the
    // next recomposition disables the button.
    val onClick: () -> Unit = {
        processAction(action.withSelection(sourceModel!!, targetModel!!))
        selectedActionTargetFolder.value = null
        fileBrowserUiState = fileBrowserUiState.copy(filesAndFoldersSelectedForAction = null)
    }
    // Both a selection and a target folder are required; if either is null the button stays
    // disabled and onClick cannot run.
    val buttonEnabled = sourceModel != null && targetModel != null

    Row(modifier = Modifier.height(64.dp).fillMaxWidth(),
    horizontalArrangement = Arrangement.End,
    verticalAlignment = Alignment.Top
    ) {
        // The caller supplies the label, so one button serves any FileAction.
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
