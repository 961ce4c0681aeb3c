import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowState
import com.evrinor.common.deployment.DeploymentEnvironment
import com.evrinor.common.deployment.selectedEnvironment
import kotlinx.atomicfu.AtomicRef

public class MainApplicationContent(
    private val application: ApplicationScope,
    private val dirty: Int,
    private val state: WindowState, private val externalStopper: AtomicRef<(() -> Unit)>,
    private val shouldShowUnlock: State<Boolean>,
    private val stateMachineReady: State<Boolean>,
    private val unsupportedVersion: MutableState<Boolean>
    ): @Composable () -> Unit {


    @Composable
    public override fun invoke() {
        // The when is exhaustive over DeploymentEnvironment, so a new value will not compile until
        // a title is added.
        val windowTitle = when(selectedEnvironment) {
            DeploymentEnvironment.TEST -> "mement\u014d-test"
            DeploymentEnvironment.DEV -> "mement\u014d-dev"
            DeploymentEnvironment.STAGING -> "mement\u014d-staging"
            DeploymentEnvironment.PRODUCTION -> "mement\u014d"
        }


        // Closing this window exits the whole application through DismissAction.
        Window(
            onCloseRequest = remember(application) { DismissAction(application) },
            state = state,
            resizable = true,
            title = windowTitle) {
            // All constructor state is passed through; this class only builds the window shell.
            MainWindowContent(
                externalStopper,
                application,
                dirty,
                shouldShowUnlock,
                stateMachineReady,
                state,
                unsupportedVersion
            )
        }
    }
}
