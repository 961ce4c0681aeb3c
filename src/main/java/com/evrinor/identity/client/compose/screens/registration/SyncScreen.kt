/*
 * Composables for the sync step of registration. SyncScreen hands both its small and large layouts
 * to smallOrLarge inside a full-size BoxWithConstraints, along with the keyboard flag.
 * QrScannerComposable hosts the scanner's viewfinder and wires its dismiss, result and back
 * callbacks to a shared MutableState of the screen's UI state. LoadingAnimation draws a dimmed
 * backdrop with a spinning icon on top.
 */
package com.evrinor.identity.client.compose.screens.registration

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import com.evrinor.common.client.compose.asPainter
import com.evrinor.common.client.compose.communicator
import com.evrinor.common.client.compose.smallOrLarge
import com.evrinor.common.client.compose.shared.DialogBackground
import com.evrinor.common.client.compose.util.BackHandler
import com.evrinor.common.client.compose.util.isKeyboardShowing
import com.evrinor.identity.client.common.statemachine.IdentityState
import com.evrinor.identity.client.compose.QrCodeScanner
import com.evrinor.identity.client.compose.drawables.IdentityDrawables

@Composable
fun SyncScreen(state: State<IdentityState>, appTitle: String) {
    // Reading value inside the composable makes the screen recompose whenever the keyboard shows
    // or hides, so both layouts get the current hideTopBar flag.
    val hideTopBar = isKeyboardShowing().value
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        smallOrLarge(small = {
            SyncScreenSmall(state, appTitle, hideTopBar)
        }, large = {
            SyncScreenLarge(state, appTitle, hideTopBar)
        })
    }

}

@Composable
fun QrScannerComposable(
    state: State<IdentityState>,
    uiStateMutable: MutableState<RegisterAddDeviceOrSyncScreenUiState>,
    scanner: QrCodeScanner,
    isLargeScreen: Boolean) {
    // Without keys, remember keeps the first MutableState it sees. The callbacks below use this
    // remembered one, while the viewfinder gets uiStateMutable directly.
    val uiState = remember {
        uiStateMutable
    }
    val communicator = communicator()
    BoxWithConstraints(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Keying on uiState keeps the same lambda instances across recompositions and rebuilds
        // them only when that state object changes.
        val onDismiss: () -> Unit = remember(uiState) {
            qrScannerOnDismiss(uiState)
        }
        val onResult: () -> Unit = remember(uiState) {
            SyncScreenLargeShowLoading(uiState)
        }
        scanner.QrCodeViewFinder(
            managerState = state,
            maxWidth = maxWidth,
            isLargeScreen = isLargeScreen,
            state = uiStateMutable,
            onDismiss = onDismiss,
            onResult = onResult
        )

        // Also keyed on communicator, so the back action is rebuilt if either of them changes.
        val onBack: () -> Unit = remember(uiState, communicator) {
            ClearStateAndGoBack(communicator, uiState)
        }
        // System back is intercepted only while this scanner stays in composition.
        BackHandler(onBack = onBack)
    }
}

@Composable
fun LoadingAnimation() {
    val infiniteTransition = rememberInfiniteTransition()
    // The angle runs from 0 to 360 in 800 ms after a 100 ms delay that repeats every cycle, so
    // each turn takes 900 ms with a short pause at rest.
    val animationAngle by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 800, delayMillis = 100),
            repeatMode = RepeatMode.Restart,
        )
    )

    // The dimmed background is drawn first, the spinning icon is laid over it
    DialogBackground()
    // ContentScale.None draws the drawable at its own size inside the 96 dp box, and the tint
    // recolours it with the theme's secondary colour.
    Image(
        modifier = Modifier.size(96.dp).rotate(animationAngle),
        painter = IdentityDrawables.loading.asPainter(),
        contentDescription = IdentityDrawables.loading.description(),
        contentScale = ContentScale.None,
        colorFilter = ColorFilter.tint(MaterialTheme.colors.secondary)
    )
}
