/*
 * Exits the Compose application through the given ApplicationScope when invoked.
 */
import androidx.compose.ui.window.ApplicationScope

public class ExitAction(private val application: ApplicationScope): () -> Unit {
    public override fun invoke() {
        application.exitApplication()
    }
}
