/*
 * Starts the client the way its main entry point does, but over in-memory stores, and checks two
 * outcomes of that start. prepareAsMain sets the global serializationModuleCollection, loads
 * localized strings and initializes crypto. It must run before createAsMain or createStateMachine,
 * which depend on that state. The first test checks that a first start with an unlock code records
 * the code, navigates to the register screen and renders it headless. The second stores the user
 * under a version one above the latest known one and expects the next start to throw
 * UnsupportedVersionException.
 */
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.Density
import com.evrinor.common.client.components.AppLockManager
import com.evrinor.common.client.compose.StateMachineCommunicator
import com.evrinor.common.client.compose.stateMachineCommunicatorLocal
import com.evrinor.common.components.EncryptionPersistor
import com.evrinor.common.serialization.evrinorCommonSerializersModule
import com.evrinor.common.serialization.serializationModuleCollection
import com.evrinor.common.statemachine.Action
import com.evrinor.common.statemachine.StateMachineEnvironment
import com.evrinor.common.statemachine.SuperState
import com.evrinor.generated.serialization.versioned.memento_common.MementoUserDataModelMarkerNullableSerializer
import com.evrinor.identity.client.common.inMemoryStores
import com.evrinor.identity.client.common.ui.RegisterScreenNavigationToken
import com.evrinor.identity.client.common.ui.identityUiNavigationTokenSerializersModule
import com.evrinor.identity.common.localization.IdentityStrings
import com.evrinor.identity.common.serialization.IdentitySerializersModule
import com.evrinor.memento.client.common.statemachine.createStateMachine
import com.evrinor.memento.client.common.statemachine.navigation.NavigationSubMachine
import com.evrinor.memento.client.compose.mementoUiNavigationTokenSerializersModule
import com.evrinor.memento.client.desktop.LibraryLoadHelper
import com.evrinor.memento.common.localization.initializeMementoStrings
import com.evrinor.memento.common.model.MementoUser
import com.evrinor.memento.common.model.MementoUserDataModelMarker
import com.evrinor.memento.common.serialization.mementoSerializersModule
import com.evrinor.utils.storage.EncryptedKeyValueStorage
import com.evrinor.utils.storage.KeyValueStorage
import com.evrinor.utils.storage.load
import com.evrinor.utils.threads.Portal
import com.evrinor.utils.versioning.NullableVersionedSerializer
import com.evrinor.utils.versioning.VersionedSerializationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.plus
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance
import kotlin.reflect.typeOf
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class MainStartTest {
    // As main() prepares serialization, localization and crypto
    private fun prepareAsMain() {
        // The global is assigned, not added to, so each test starts from the same registry; that
        // is why every test calls prepareAsMain first.
        serializationModuleCollection = evrinorCommonSerializersModule +
                IdentitySerializersModule.identitySerializersModule +
                identityUiNavigationTokenSerializersModule +
                mementoUiNavigationTokenSerializersModule +
                mementoSerializersModule
        initializeMementoStrings()
        // runBlocking is used because crypto initialization suspends; the Json it receives carries
        // the full module sum assigned just above.
        runBlocking { LibraryLoadHelper.cryptoInitWhenLibsMovedToSystem(Json { serializersModule = serializationModuleCollection }) }
    }

    // The DI StateMachineFactory builds, with in-memory stores in place of the files and the OS keyring
    private fun inMemoryDi(
        plainStores: MutableMap<String, KeyValueStorage>,
        encryptedStores: MutableMap<String, EncryptedKeyValueStorage>
    ): DI.MainBuilder.() -> Unit = {
        OAuthDiConfig(this)
        inMemoryStores(plainStores, encryptedStores)
    }

    // As Main.kt creates the machine for the typed unlock code
    private fun createAsMain(
        plainStores: MutableMap<String, KeyValueStorage>,
        encryptedStores: MutableMap<String, EncryptedKeyValueStorage>
    ): Portal<Action, SuperState> = runBlocking(Dispatchers.Unconfined) {
        // runBlocking returns only after Portal.create has built the machine, so callers get a
        // started portal. Any exception thrown during creation, such as the version failure in the
        // second test, surfaces from this call.
        Portal.create(portalName = "clientStateMachine") { dispatcher ->
            createStateMachine(dispatcher, inMemoryDi(plainStores, encryptedStores), StateMachineConfig, "4711")
        }
    }

    @Test
    fun theUnlockedStartShowsTheRegisterScreen() {
        prepareAsMain()
        val plainStores = mutableMapOf<String, KeyValueStorage>()
        val encryptedStores = mutableMapOf<String, EncryptedKeyValueStorage>()
        // The shared stateMachinePortal property is assigned before the scene is built; App below
        // is composed without being handed a portal.
        stateMachinePortal = createAsMain(plainStores, encryptedStores)
        // The unlock code was taken as the app code on this first run
        assertTrue(encryptedStores.values.any { it.load<Boolean?>(AppLockManager.CODE_SET) == true })
        // peek reads the top of the navigation back stack, which is the screen currently shown.
        assertEquals(
            RegisterScreenNavigationToken,
            NavigationSubMachine.getNavigationState(stateMachinePortal.currentState()).backStack.peek()
        )

        // The root as MainWindowContent shows it once the machine is ready
        val uiScope = CoroutineScope(Dispatchers.Unconfined)
        // The scene is 1000 by 800 pixels at density 1, so one dp is one pixel.
        val scene = ImageComposeScene(1000, 800, Density(1f)) {
            // Actions from the UI go through an ActionLauncher bound to uiScope; that scope is
            // cancelled together with the scene in the finally block.
            CompositionLocalProvider(stateMachineCommunicatorLocal provides StateMachineCommunicator(ActionLauncher(uiScope))) {
                App()
            }
        }
        try {
            scene.render()
            // mergingEnabled = false lists every node separately, so text inside merged elements
            // is still found; orEmpty covers nodes that have no Text property.
            val texts = scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(mergingEnabled = false) }
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
            // The collected texts are the failure message, so a mismatch shows what did render.
            assertTrue(IdentityStrings.registerOrAddDeviceScreenStrings.signMeUp in texts, "$texts")
        } finally {
            scene.close()
            uiScope.cancel()
        }
    }

    @Test
    fun storedDataOfANewerVersionReachesMainsUnsupportedVersionCatch() {
        prepareAsMain()
        val plainStores = mutableMapOf<String, KeyValueStorage>()
        val encryptedStores = mutableMapOf<String, EncryptedKeyValueStorage>()
        // A newer program run stored the memento user under a version this program does not know
        val earlier = createStateMachine(Dispatchers.Default, inMemoryDi(plainStores, encryptedStores), StateMachineConfig, "4711") as StateMachineEnvironment
        // Uses the generated serializer's descriptor name, clone serializer and clone creator, but
        // writes latestVersion + 1. The empty map and the unreachable upgrade are enough here
        // because this serializer only writes and never decodes.
        val newerSerializer = object : NullableVersionedSerializer<MementoUserDataModelMarker, MementoUser>(
            "MementoUserDataModelMarker",
            MementoUserDataModelMarkerNullableSerializer.latestVersionCloneSerializer,
            MementoUserDataModelMarkerNullableSerializer.latestVersion + 1u,
            emptyMap(),
            MementoUserDataModelMarkerNullableSerializer.originalToCloneCreator
        ) {
            override fun upgrade(data: MementoUserDataModelMarker): MementoUser = error("not reached")
        }
        earlier.di.direct.instance<EncryptionPersistor>().run {
            // The key and declared type must match what the next start reads back, or that start
            // would never see this value.
            storeValue("MementoUserManagerImpl-mementoUser", null, newerSerializer, typeOf<MementoUserDataModelMarker>(), MementoUserDataModelMarker::class)
            // Writing out immediately puts the value into encryptedStores before the machine is
            // destroyed and a new one reads them.
            syncToStorageImmediately()
        }
        // The earlier machine is destroyed before the second start, so only one machine works on
        // the shared stores at a time.
        earlier.stateMachine.destroy()

        // Only this exact subtype passes; a successful start or a different decoding error fails
        // the test.
        assertFailsWith<VersionedSerializationException.UnsupportedVersionException> {
            createAsMain(plainStores, encryptedStores)
        }
    }
}
