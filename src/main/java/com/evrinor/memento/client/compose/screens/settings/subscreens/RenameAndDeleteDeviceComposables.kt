/*
 * Shows a fixed-width dialog for renaming a Device, with a single-line text field that starts out
 * holding the device's current name. The edited text lives in state remembered by the composable.
 * Enter, the soft keyboard's Done action and the rename button all go through one shared lambda,
 * which calls onRename only when the text is non-empty. Escape and the cancel button call
 * onCancel. When the dialog appears, focus is requested on its column so that its key handler
 * receives key presses.
 */
package com.evrinor.memento.client.compose.screens.settings.subscreens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.util.onShiftAndBackspacePressed
import com.evrinor.common.client.compose.util.ShapeUtil
import com.evrinor.common.model.crypto.Device
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.client.compose.composeColor
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.ui.MementoColors

@Composable
fun RenameDeviceDialog(
    deviceToEdit: Device,
    onCancel: () -> Unit,
    onRename: (newName: String) -> Unit
) {
    // remember has no key here, so the text is taken from deviceToEdit.name only once; if a
    // different device is passed while the dialog stays composed, the field keeps the earlier
    // text.
    var newName by remember { mutableStateOf(deviceToEdit.name) }
    // Only the length is checked, so a cleared field makes confirming do nothing, while a name
    // made only of spaces is still passed to onRename.
    val renameDevice = {
        if (newName.length > 0) {
            onRename(newName)
        }
    }
    val focusRequester = remember { FocusRequester() }
    // Because the effect is keyed on deviceToEdit, focus is requested again whenever a different
    // device is passed in. It runs after composition, when the focusRequester modifier below is
    // already attached.
    LaunchedEffect(deviceToEdit) {
        focusRequester.requestFocus()
    }


    Box(modifier = Modifier.width(328.dp)
        .clickable(false, null, null, onClick = {

        })
        .clip(ShapeUtil.roundedCornerShape)
    )

    Column(
        modifier = Modifier
            .width(328.dp)
            .clip(ShapeUtil.roundedCornerShape)
            .background(color = MaterialTheme.colors.surface)
            .padding(horizontal = 24.dp)
            .padding(top = 24.dp, bottom = 22.dp)
            .focusRequester(focusRequester)
            .onKeyEvent { keyEvent: KeyEvent ->
                return@onKeyEvent when (keyEvent.key) {
                    Key.Enter -> {
                        renameDevice()
                        true
                    }

                    Key.Escape -> {
                        onCancel()
                        true
                    }

                    else -> {
                        false
                    }
                }
            }
    ) {
        // The title uses deviceToEdit.name, so it keeps showing the original name while the user
        // types the new one.
        Text(
            "${MementoStrings.mementoFileBrowserScreenStrings.rename} ${deviceToEdit.name}",
            modifier = Modifier
                .padding(bottom = 24.dp),
            color = MementoColors.Shade800.composeColor(),
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold
        )
        Row(
            Modifier,
            Arrangement.Start,
            Alignment.Top
        ) {
            Image(
                MementoDrawables.rename.asPainter(),
                MementoDrawables.rename.description(),
                modifier = Modifier
                    .padding(bottom = 4.dp),
            )
            // With singleLine set, the text stays on one line, and confirming is left to the
            // column's Enter handler and to onDone.
            BasicTextField(
                value = newName,
                onValueChange = { newName = it },
                modifier = Modifier.onShiftAndBackspacePressed({
                    // The Shift+Backspace handler removes the last character; on an empty string,
                    // dropLast(1) returns an empty string, so it never throws.
                    newName = newName.dropLast(1)
                })
                    .fillMaxWidth()
                    .padding(start = 8.dp),
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onDone = { renameDevice() }
                ),
                singleLine = true
            )
        }
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(2.dp)
                .background(MementoColors.Shade700.composeColor())
        )
        // Arrangement.End aligns the buttons to the right edge, with cancel placed before rename.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            Arrangement.End,
            Alignment.Top
        ) {
            TextButton({
                onCancel()
            }) {
                CommonTextLabel({ MementoStrings.cancel }, {})
            }
            TextButton({
                // This button uses the same empty-name check as Enter and Done, so all three
                // confirm paths behave the same way.
                renameDevice()
            }) {
                CommonTextLabel({ MementoStrings.rename }, {})

            }
        }

    }
}
