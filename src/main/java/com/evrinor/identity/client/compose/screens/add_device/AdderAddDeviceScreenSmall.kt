/*
 * Shows the adder's add-device step as a dimmed full-screen overlay with a scrollable card on top.
 * The system back handler and a tap on the dimmed backdrop both send the same two actions, abort
 * and then back, through the function returned by communicator(). The code-versus-QR toggle state
 * is created here and handed to the card's content, so it outlives recomposition.
 */
package com.evrinor.identity.client.compose.screens.add_device

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.EvriNorColors
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.util.BackHandler
import com.evrinor.common.client.ui.BackPressed
import com.evrinor.identity.client.common.statemachine.AdderSideAbortAddingDeviceUsingExchangePoint
import com.evrinor.identity.client.common.statemachine.AddingDeviceFailure

@Composable
fun AdderAddDeviceScreenSmall(exchangeCode: String?, exchangeCodeFailed: AddingDeviceFailure?) {
    val processAction = communicator()
    val scrollState = rememberScrollState()
    // Starts false on first composition, and remember keeps it across recompositions while the
    // content composable reads and changes it.
    val showCodeInsteadOfQr = remember {
        mutableStateOf(false)
    }

    BackHandler {
        println("Custom backhandler")
        // The abort goes out before BackPressed, so the exchange-point adding is ended before
        // navigation leaves the screen.
        processAction(AdderSideAbortAddingDeviceUsingExchangePoint)
        processAction(BackPressed)
    }

    BoxWithConstraints(
        modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center
    ) {


        // Drawn first, so the Card is layered above this dimmed backdrop.
        Box(modifier = Modifier.fillMaxSize().background(EvriNorColors.Black.composeColor(170u))
            .clickable {
                println("Outside popup")
                processAction(AdderSideAbortAddingDeviceUsingExchangePoint)
                processAction(BackPressed)
            })

        Card(
            modifier = Modifier.fillMaxSize()
                .padding(16.dp)
                .background(EvriNorColors.Shade100.composeColor())
                .verticalScroll(scrollState)
                .draggable(state = rememberDraggableState {
                    // The drag delta is negated before it reaches the scroll state, so a finger
                    // drag of -30 px (upward) scrolls the content 30 px forward, matching
                    // verticalScroll's direction.
                    scrollState.dispatchRawDelta(-it)
                }, orientation = Orientation.Vertical)
                .padding(24.dp)
        ) {
            // Passes the exchange code and failure through unchanged, together with the shared
            // toggle state.
            AdderAddDeviceScreenSmallContent(exchangeCode, showCodeInsteadOfQr, exchangeCodeFailed).get()
        }
    }

}
