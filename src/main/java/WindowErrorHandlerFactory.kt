/*
 * Gives each window an exception handler that stores the throwable in lastError and dispatches
 * WINDOW_CLOSING so the window's close handling runs. It then rethrows, so the exception still
 * propagates to the caller.
 */
import androidx.compose.runtime.MutableState
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.window.WindowExceptionHandler
import androidx.compose.ui.window.WindowExceptionHandlerFactory
import java.awt.Window
import java.awt.event.WindowEvent

@OptIn(ExperimentalComposeUiApi::class)
public class WindowErrorHandlerFactory(private val lastError: MutableState<Throwable?>): WindowExceptionHandlerFactory {

    override fun exceptionHandler(window: Window): WindowExceptionHandler {
        return WindowExceptionHandler { throwable ->
            // Store the error, ask the window to close, then rethrow
            lastError.value = throwable
            window.dispatchEvent(WindowEvent(window, WindowEvent.WINDOW_CLOSING))
            throw throwable
        }
    }
}
