/*
 * Reports the throwable stored in lastError through CommonAcraReporter and passes HaltAfterCrash
 * as the completion callback, which exits the JVM with status 1.
 */
import androidx.compose.runtime.MutableState
import com.evrinor.common.client.reporting.CommonAcraReporter

public class CrashReporter(private val lastError: MutableState<Throwable?>) : () -> Unit {
    public override fun invoke() {
        CommonAcraReporter.sendReport(
            message = "Uncaught exception in jvm app state machine",
            throwable = lastError.value,
            onComplete = HaltAfterCrash
        )
    }
}
