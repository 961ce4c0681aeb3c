/*
 * Shows a title, a text field and a button; the typed text lives in Compose state and is handed to
 * AppUnlockCodeMechanism.provideUnlockCode when the button is pressed.
 */
package com.evrinor.common.client.compose.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.evrinor.common.client.components.AppUnlockCodeMechanism
import com.evrinor.common.localization.EvriNorStrings

@Composable
fun UnlockScreen() {
    // remember keeps the typed text across recompositions, and onValueChange writes each edit
    // back, so the field always shows this state.
    var enteredCode by remember { mutableStateOf("") }

    Column {
        Text("UNLOCK SCREEN")
        TextField(
            enteredCode,
            onValueChange = { enteredCode = it})
        Button({
            println("CLICKETE")
            // The text is passed exactly as typed, with no trimming or empty check.
            AppUnlockCodeMechanism.provideUnlockCode(enteredCode)
        }) {
            Text(EvriNorStrings.commonStrings.ok)
        }
    }
}
