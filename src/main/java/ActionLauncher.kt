/*
 * Sends each action to stateMachinePortal in a new coroutine on Dispatchers.Default, launched in
 * the given scope, so the caller returns without waiting.
 */
import com.evrinor.common.statemachine.Action
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

public class ActionLauncher(private val composableRootScope: CoroutineScope): (Action) -> Unit {
    public override fun invoke(action: Action) {
        composableRootScope.launch(Dispatchers.Default) {
            stateMachinePortal.send(action)
        }
    }
}
