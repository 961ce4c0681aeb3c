/*
 * Picks what the main window shows from shared state flags: the unlock screen first, then a
 * startup view while the state machine is not ready, otherwise the app itself. The startup view
 * shows either an unsupported-version notice or a spinner with the current log text. The ready
 * branch derives a density flag from screen DPI and the OS name. It then gives App a view
 * configuration and a communicator through composition locals. Every composition also stores an
 * exit callback in externalStopper for outside code.
 */
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.FrameWindowScope
import androidx.compose.ui.window.WindowState

import com.evrinor.common.client.compose.GlobalViewConfiguration
import com.evrinor.common.client.compose.StateMachineCommunicator
import com.evrinor.common.client.compose.screens.UnlockScreen
import com.evrinor.common.client.compose.stateMachineCommunicatorLocal
import com.evrinor.common.client.compose.viewConfigurationLocal
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.utils.logging.LogToFileLogger

import java.awt.Toolkit
import java.util.Locale

import kotlinx.atomicfu.AtomicRef

@Composable
fun FrameWindowScope.MainWindowContent(
    externalStopper: AtomicRef<(() -> Unit)?>,
    applicationScope: ApplicationScope,
    shouldShowUnlock: State<Boolean>,
    stateMachineReady: State<Boolean>,
    windowState: WindowState,
    unsupportedVersion: MutableState<Boolean>,
) {
    // Keying remember on applicationScope reuses one lambda across recompositions, and the
    // assignment repeats on each composition.
    externalStopper.value = remember(applicationScope) { { applicationScope.exitApplication() } }
    // The unlock check comes first, so the unlock screen shows even once the state machine is
    // ready.
    if (shouldShowUnlock.value) {
        UnlockScreen()
    }
    else if (stateMachineReady.value.not()) {
        // The remembered scroll state keeps the log's scroll position across recompositions of
        // this branch.
        val scroll = rememberScrollState(0)

        Column {
            if (unsupportedVersion.value) {
                Column {
                    Text(text = MementoStrings.mementoCommonStrings.unsupportedVersion, modifier = Modifier.padding(8.dp))

                    Row {
                        Button(onClick = { }, modifier = Modifier.padding(horizontal = 8.dp)) { Text(text = MementoStrings.mementoCommonStrings.uninstallAndReinstall) }
                    }
                }
            } else {
                CircularProgressIndicator()
                // The log text is a toString snapshot taken each time this branch composes.
                Text(text = LogToFileLogger.logString.toString(), modifier = Modifier.verticalScroll(scroll))
            }
        }


    }
    else {
        // For example, 220 DPI counts as low density on macOS, since it is below 250, but not
        // elsewhere, since it is not below 200.
        val dpi = Toolkit.getDefaultToolkit().screenResolution
        // Lowercasing the OS name lets values such as "Mac OS X" match "mac".
        val platform = System.getProperty("os.name").lowercase(Locale.getDefault())
        // Screens below the platform's DPI threshold get the large layout
        val lowDensity = if (platform.contains("mac")) dpi < 250 else dpi < 200
        val composableRootScope = rememberCoroutineScope()
        // The view configuration reads windowState.size during composition, so it is rebuilt with
        // the current window height and width.
        CompositionLocalProvider(
            viewConfigurationLocal provides GlobalViewConfiguration(windowState.size.height, windowState.size.width, lowDensity),
            // The launcher sends from the composable's coroutine scope, so its work is cancelled
            // when this branch leaves composition.
            stateMachineCommunicatorLocal provides StateMachineCommunicator(ActionLauncher(composableRootScope))
        ){
            App()
        }

    }
}
