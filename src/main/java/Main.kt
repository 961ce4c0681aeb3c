/*
 * Starts the desktop client. It exits at once if another instance for the selected environment is
 * running, then sets up serializers, localization, crypto libraries and the platform logger, in
 * that order, because crypto setup needs the combined serializers module. The client state machine
 * is created in the background behind a Portal once an unlock code arrives. Its readiness, or an
 * unsupported version, reaches the UI through stateMachineReadyFlow and a mutable state. The main
 * window runs in a Compose application that does not end the process on close. If an error was
 * recorded by then, a small crash dialog follows, and the process exits with code 1, or with code
 * 0 otherwise.
 */
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.window.WindowPlacement
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import androidx.compose.ui.window.singleWindowApplication
import androidx.compose.ui.window.LocalWindowExceptionHandlerFactory

import com.evrinor.common.client.components.AppUnlockCodeMechanism
import com.evrinor.common.client.compose.ExternalFileHandlerComposition
import com.evrinor.common.client.compose.externalFileHandlerLocal
import com.evrinor.common.client.compose.util.PlatformExternalFileHandler
import com.evrinor.common.deployment.selectedEnvironment
import com.evrinor.common.localization.LocalizedStringProvider
import com.evrinor.common.localization.initializeLocalization
import com.evrinor.common.serialization.evrinorCommonSerializersModule
import com.evrinor.common.serialization.serializationModuleCollection
import com.evrinor.common.statemachine.Action
import com.evrinor.common.statemachine.SuperState
import com.evrinor.generated.localization.identity_common.IdentityCommonLocalizationRegistry
import com.evrinor.generated.localization.evrinor_common.EvrinorCommonLocalizationRegistry
import com.evrinor.generated.localization.memento_common.MementoCommonLocalizationRegistry
import com.evrinor.identity.client.common.ui.identityUiNavigationTokenSerializersModule
import com.evrinor.identity.common.serialization.IdentitySerializersModule
import com.evrinor.memento.client.compose.mementoUiNavigationTokenSerializersModule
import com.evrinor.memento.client.desktop.DesktopLoggerFunctions
import com.evrinor.memento.client.desktop.LibraryLoadHelper
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.serialization.mementoSerializersModule
import com.evrinor.utils.JvmOperatingSystem
import com.evrinor.utils.SingleInstanceEnforcer
import com.evrinor.utils.PlatformInformation.jvmOperatingSystem
import com.evrinor.utils.locale.Locale
import com.evrinor.utils.logging.LogToFileLogger
import com.evrinor.utils.logging.LoggerFactory
import com.evrinor.utils.threads.Portal
import com.evrinor.utils.versioning.getBuildVersionName
import com.evrinor.utils.versioning.VersionedSerializationException

import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.plus

import kotlin.system.exitProcess

/**
 * Assigned only inside the coroutine launched in main, after the unlock code arrives; reading it
 * earlier throws UninitializedPropertyAccessException.
 */
lateinit var stateMachinePortal: Portal<Action, SuperState>

/**
 * Turns true only after stateMachinePortal is assigned, so a true value means the portal can be
 * read; it stays false when the version is unsupported.
 */
var stateMachineReadyFlow = MutableStateFlow(false)


@OptIn(ExperimentalComposeUiApi::class)
@Suppress("DuplicatedCode")
fun main() {
    println("Build version ${getBuildVersionName()}")
    // The check is keyed by the selected environment's name; a positive result ends this process
    // with code 0 before anything else is set up.
    val isAppRunning = SingleInstanceEnforcer.isAppAlreadyRunning(selectedEnvironment.name)
    if (isAppRunning) {
        exitProcess(0)
    }

    // Must be assigned before the Json below is built, since that Json takes
    // serializationModuleCollection as its module.
    serializationModuleCollection = evrinorCommonSerializersModule +
            IdentitySerializersModule.identitySerializersModule +
            identityUiNavigationTokenSerializersModule +
            mementoUiNavigationTokenSerializersModule +
            mementoSerializersModule

    // The registries are added in the provider's init block, so all three are present before
    // initializeLocalization receives the provider with the en_US locale.
    initializeLocalization(object : LocalizedStringProvider() {
        init {
            addRegistry(EvrinorCommonLocalizationRegistry)
            addRegistry(IdentityCommonLocalizationRegistry)
            addRegistry(MementoCommonLocalizationRegistry)
        }
    }, Locale("en_US"))

    // runBlocking holds the main thread until crypto setup finishes, so logging and UI start only
    // afterwards.
    runBlocking {
        println("Crypto initializer!")
        val json = Json { serializersModule = serializationModuleCollection }
        LibraryLoadHelper.cryptoInitWhenLibsMovedToSystem(json)
    }

    // macOS and Windows log to a file; every other system uses DesktopLoggerFunctions. This must
    // happen before createLogger below.
    if (jvmOperatingSystem == JvmOperatingSystem.MAC || jvmOperatingSystem == JvmOperatingSystem.WINDOWS) {
        LoggerFactory.setLoggerFunctions(LogToFileLogger)
    } else {
        LoggerFactory.setLoggerFunctions(DesktopLoggerFunctions)
    }

    val logger = LoggerFactory.createLogger("Main")
    // With Dispatchers.Unconfined, the coroutine below starts on main's thread and runs there
    // until its first suspension point.
    val appScope = CoroutineScope(Dispatchers.Unconfined)

    // Set true only when Portal.create throws UnsupportedVersionException; it is passed to
    // MainApplicationContent.
    val unsupportedVersion = mutableStateOf(false)
    appScope.launch {
        // The state machine is only started once the unlock code has been entered
        val code = AppUnlockCodeMechanism.blockUntilCodeIsProvided()

        try {
            // The portal is named clientStateMachine, and its other side is built by
            // StateMachineFactory from the unlock code.
            stateMachinePortal = Portal.create(
                portalName = "clientStateMachine",
                otherSideCreator = StateMachineFactory(code)
            )
            // Runs after the assignment, so the ready signal can never come before the lateinit is
            // set.
            stateMachineReadyFlow.value = true
        } catch (e: VersionedSerializationException.UnsupportedVersionException) {
            println("Unsupported version!")
            unsupportedVersion.value = true
        }
    }
    // The state object itself is handed to WindowErrorHandlerFactory and CrashReporter, while
    // lastError reads and writes the same value here.
    val lastErrorState = mutableStateOf<Throwable?>(null)
    var lastError by lastErrorState
    // Stays null until MainWindowContent stores a stop callback; an exception raised before that only
    // records lastError and stops nothing.
    val externalStopper = atomic<(() -> Unit)?>(null)
    // Applies to every thread without its own handler: it logs, records the error, then runs the
    // stop callback if one has been stored.
    Thread.setDefaultUncaughtExceptionHandler { t, e ->
        logger.debug("Uncaught exception! $e")
        e.printStackTrace()
        lastError = e
        externalStopper.value?.invoke()
    }



    // With exitProcessOnExit false, application returns here when it ends instead of stopping the
    // JVM, so the lastError check below can run.
    application(
        exitProcessOnExit = false
    ) {
        val state = rememberWindowState()
        // Assigned each time this block composes.
        state.placement = WindowPlacement.Maximized

        // Both collections start at false until their flows emit.
        val stateMachineReady = stateMachineReadyFlow.collectAsState(false)
        val shouldShowUnlock = AppUnlockCodeMechanism.shouldShowUnlockScreenFlow().collectAsState(false)

        CompositionLocalProvider(
            // Exceptions thrown inside a window are recorded in lastError and close the window, so
            // they also lead to the crash dialog once the application returns.
            LocalWindowExceptionHandlerFactory provides WindowErrorHandlerFactory(lastErrorState),
            externalFileHandlerLocal provides ExternalFileHandlerComposition(
                PlatformExternalFileHandler()
            )
        ) {
            // MainApplicationContent returns a composable that the trailing () calls at once, with
            // this ApplicationScope and the shared states.
            MainApplicationContent(
                this,
                state,
                externalStopper,
                shouldShowUnlock,
                stateMachineReady,
                unsupportedVersion
            )()
        }
    }
    // The application stopped because of an uncaught error, show a small crash dialog
    if (lastError != null) {
        logger.debug("Last error was not null $lastError")
        // singleWindowApplication returns only when the dialog closes, and then the process exits
        // with code 1.
        singleWindowApplication() {
            val state = rememberWindowState()
            // A 100 by 50 dp floating window, centered on screen.
            state.size = DpSize(100.dp, 50.dp)
            state.placement = WindowPlacement.Floating
            state.position = WindowPosition.Aligned(Alignment.Center)

            window.title = MementoStrings.mementoCrashDialogStrings.title

            Column (modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(MementoStrings.mementoCrashDialogStrings.text, modifier = Modifier.padding(8.dp))
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // Sends the report to the crash report server, then halts with code 1.
                    Button(
                        onClick = CrashReporter(lastErrorState),
                        modifier = Modifier.padding(horizontal = 8.dp),
                        content = { Text(MementoStrings.mementoCrashDialogStrings.positive) }
                    )
                    // The negative choice runs HaltAction without sending a report.
                    Button(
                        onClick = HaltAction,
                        modifier = Modifier.padding(horizontal = 8.dp),
                        content = { Text(MementoStrings.mementoCrashDialogStrings.negative) }
                    )
                }
            }
        }
        // Reached when the dialog window is closed without a button ending the process first.
        exitProcess(1)
    }
    // Normal shutdown: the application ended with no error recorded.
    exitProcess(0)
}
