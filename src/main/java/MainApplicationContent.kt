/*
 * Builds the app's single window with a title chosen by environment and DismissAction on close. An
 * Escape key release becomes a BackPressed action sent through ActionLauncher. Readiness is
 * checked before stateMachinePortal's state is read. The window body goes to MainWindowContent,
 * which receives the shared stopper and state holders as passed in.
 */
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowState
import com.evrinor.common.client.ui.BackPressed
import com.evrinor.common.deployment.DeploymentEnvironment
import com.evrinor.common.deployment.selectedEnvironment
import com.evrinor.memento.client.common.statemachine.navigation.NavigationSubMachine
import kotlinx.atomicfu.AtomicRef

public class MainApplicationContent(
    private val application: ApplicationScope,
    private val state: WindowState, private val externalStopper: AtomicRef<(() -> Unit)?>,
    private val shouldShowUnlock: State<Boolean>,
    private val stateMachineReady: State<Boolean>,
    private val unsupportedVersion: MutableState<Boolean>
    ): @Composable () -> Unit {


    @Composable
    public override fun invoke() {
        // The when is used as a value without an else, so these four branches must cover every
        // DeploymentEnvironment value; only production gets no suffix.
        val windowTitle = when(selectedEnvironment) {
            DeploymentEnvironment.TEST -> "mement\u014d-test"
            DeploymentEnvironment.DEV -> "mement\u014d-dev"
            DeploymentEnvironment.STAGING -> "mement\u014d-staging"
            DeploymentEnvironment.PRODUCTION -> "mement\u014d"
        }


        // The scope comes from rememberCoroutineScope, so coroutines launched for back presses are
        // cancelled once this composition is left.
        val backLauncher = ActionLauncher(rememberCoroutineScope())
        // DismissAction is remembered per application, so recomposition reuses it. onKeyEvent
        // returns true only when Escape was handled as back; with a backStack size of 1 it returns
        // false and the key passes on.
        Window(
            onCloseRequest = remember(application) { DismissAction(application) },
            state = state,
            resizable = true,
            title = windowTitle,
            // The desktop's back key is Escape: it goes through BackPressed once the state machine
            // runs, unless only the first screen is left (where back would leave the app).
            onKeyEvent = { event ->
                val back = event.key == Key.Escape && event.type == KeyEventType.KeyUp && stateMachineReady.value &&
                        NavigationSubMachine.getNavigationState(stateMachinePortal.currentState()).backStack.size() > 1
                if (back) backLauncher(BackPressed)
                back
            }) {
            MainWindowContent(
                externalStopper,
                application,
                shouldShowUnlock,
                stateMachineReady,
                state,
                unsupportedVersion
            )
        }
    }
}
