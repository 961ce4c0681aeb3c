package com.evrinor.memento.client.compose.screens.file_browser.action_problem

import androidx.compose.foundation.Image
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Checkbox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.util.ShapeUtil
import com.evrinor.memento.client.common.statemachine.storage.UserClickedApplyToAll
import com.evrinor.memento.client.common.statemachine.storage.UserRequestedCancelTransfer
import com.evrinor.memento.client.common.statemachine.storage.UserSolvedSingleTransferProblem
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.common.components.file_validation.FileTransferSolution
import com.evrinor.memento.common.components.file_validation.UIFileActionProblem
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.ui.MementoColors

@Composable
fun ActionProblemDialog(key: UInt, fileProblem: UIFileActionProblem) {
    // Every user choice in this dialog is sent through this callback as a state machine event. The
    // dialog changes no transfer state itself.
    val processAction = communicator()
    // Unlike the enabled flag this has no key, so a ticked "apply to all" stays ticked when the
    // dialog moves on to the next problem in the same composition.
    val applyToAll = remember { mutableStateOf(false) }
    // The key is the sum of the transfer key and the problem id, so a new problem recomposes with
    // the buttons enabled again. Equal sums share one state: key 1 with problem 2 and key 2 with
    // problem 1 both give 3, so a disabled state would carry over.
    val isButtonEnabled = remember(key + fileProblem.problemId) { mutableStateOf(true) }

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
                                // Closing is not gated by the enabled flag, so the transfer can
                                // still be cancelled after a solution has been sent.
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
            // The second argument is passed as true, so the conflicting file is shown with its
            // background.
            FileItemWithBackground(fileProblem, true)
        }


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
                // The bottom padding offsets the text so it lines up with the checkbox in a
                // centered row.
                Text(
                    text = MementoStrings.mementoFileBrowserScreenStrings.applyToAll,
                    modifier = Modifier.padding(bottom = 6.dp),
                    fontSize = 12.sp,
                    color = MementoColors.Primary500.composeColor()
                )

            }
            // Both buttons read the same flag. Once either is clicked, both stay disabled until
            // the remember key at the top changes, so only one solution is sent per problem.
            OutlinedButton(
                enabled = isButtonEnabled.value,
                onClick = {
                    if (applyToAll.value) {
                        // Apply to all carries only the transfer key and the solution, with no
                        // problem id, so it covers every pending problem of this transfer rather
                        // than the one shown.
                        processAction(UserClickedApplyToAll(key, FileTransferSolution.REPLACE))
                        // The flag is cleared after dispatching, so a second click before the next
                        // problem arrives sends nothing.
                        isButtonEnabled.value = false
                    } else {
                        // Only the problem shown here is solved. Further problems of the same
                        // transfer arrive as new dialogs with a new problem id.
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
            Button(
                modifier = Modifier.padding(start = 16.dp),
                enabled = isButtonEnabled.value,
                onClick = {
                    if (applyToAll.value) {
                        // Same as the replace branch, but with the rename solution for every
                        // pending problem.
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
