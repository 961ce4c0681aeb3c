/*
 * Window close handler that prints "Dismiss" to stdout, then exits the Compose application.
 */
import androidx.compose.ui.window.ApplicationScope

public class DismissAction(private val application: ApplicationScope): () -> Unit {
    public override fun invoke() {
        println("Dismiss")
        application.exitApplication()
    }
}
