/*
 * Renders the UI by turning the state machine portal's state flow into Compose state and handing
 * it to MementoUiRoot.
 */
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.evrinor.memento.client.compose.MementoUiRoot

/**
 * The root of the UI once the state machine is ready: the portal's states, starting from the one it
 * holds now, drive MementoUiRoot.
 */
@Composable
fun App() {
    // The current state is the initial value, so the first composition has a state before the flow
    // emits.
    val appState = stateMachinePortal.stateFlow().collectAsState(stateMachinePortal.currentState())
    MementoUiRoot(appState)
}
