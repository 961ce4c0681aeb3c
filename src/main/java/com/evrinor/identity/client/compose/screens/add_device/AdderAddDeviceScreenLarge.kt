/*
 * Shows the add-device QR content in a fixed-size card centred over a dimmed full-screen backdrop.
 * Both ways out, the back handler and a click on the backdrop, send the abort action and then
 * BackPressed through the communicator's action function. The card swallows its own clicks, so
 * only the backdrop dismisses. One remembered scroll state drives both the card's scrolling and
 * its drag handling, and a remembered boolean state for showing the code is handed down to the
 * content.
 */
package com.evrinor.identity.client.compose.screens.add_device

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.util.BackHandler
import com.evrinor.common.client.ui.BackPressed
import com.evrinor.identity.client.common.statemachine.AdderSideAbortAddingDeviceUsingExchangePoint
import com.evrinor.identity.client.common.statemachine.AddingDeviceFailure

/**
 * Large-screen add-device popup. A null exchangeCode or null exchangeCodeFailed is passed through
 * unchanged to AddDeviceQrContent.
 */
@Composable
fun AdderAddDeviceScreenLarge(
   exchangeCode: String?,
   exchangeCodeFailed: AddingDeviceFailure?
) {
   // Both dismissal paths below call this twice in the same order: the abort action first, then
   // BackPressed.
   val processAction = communicator()

   // Remembered so the card's clickable keeps one source across recompositions; with indication =
   // null the card shows no press effect.
   val interactionSource = remember { MutableInteractionSource() }
   // Shared by verticalScroll and the draggable below, so both move the same offset.
   val scrollState = rememberScrollState()


   // Kept across recompositions; AddDeviceQrContent receives the MutableState itself, so its changes here
   // recompose this popup.
   val showCodeInsteadOfQr = remember { mutableStateOf(false) }


   BackHandler {
      println("Custom backhandler")
      processAction(AdderSideAbortAddingDeviceUsingExchangePoint)
      processAction(BackPressed)
   }

   // Fills the whole screen behind the card; any click here that the card does not consume
   // dismisses the popup.
   BoxWithConstraints(
      modifier = Modifier
         .fillMaxSize()
         .background(EvriNorColors.Black.composeColor(170u))
         .clickable {
            println("Outside popup")
            processAction(AdderSideAbortAddingDeviceUsingExchangePoint)
            processAction(BackPressed)
         }
      ,
      contentAlignment = Alignment.Center
   ) {


      // Drag deltas are negated before dispatch: dragging down by 10 px gives a delta of 10, which
      // scrolls by -10, toward the top, so the content follows the pointer.
      Card(
         modifier = Modifier
            .width(934.dp)
            .height(612.dp)
            .verticalScroll(scrollState)
            // Dragging the card scrolls its content
            .draggable(
               orientation = Orientation.Vertical,
               state = rememberDraggableState { delta ->
                  scrollState.dispatchRawDelta(delta * -1)
               }
            )
            // Consumes clicks on the card so they don't dismiss the popup
            .clickable(
               interactionSource = interactionSource,
               indication = null) {
                  println("On card")
               }
      ) {
         AddDeviceQrContent(showCodeInsteadOfQrState = showCodeInsteadOfQr,
            exchangeCode = exchangeCode, exchangeCodeFailed = exchangeCodeFailed)
      }
   }
}
