/*
 * Builds the memento client machine over in-memory stores and runs a Javalin server on loopback
 * that answers the server challenge and memento user creation, signing with a test memento key
 * set. The order in init matters. First the process-wide setup runs. Then the server starts and
 * its port goes into memento.server.address. Only then is the machine built, so it sees the
 * address. When registeredDevice is true, device keys are stored in the DI before the submachines
 * are registered, so the machine starts as a registered client. failFirstCreations refuses that
 * many creation requests first, and creationRequests counts every request.
 */
package com.evrinor.memento.client.common.statemachine

import com.evrinor.common.client.compose.util.oauth2.platformOAuth2ManagerJvm
import com.evrinor.common.components.ClientKeyManagement
import com.evrinor.common.model.crypto.UniversalKeySet
import com.evrinor.common.model.user.DeviceId
import com.evrinor.common.serialization.evrinorCommonSerializersModule
import com.evrinor.common.serialization.serializationModuleCollection
import com.evrinor.common.statemachine.StateMachine
import com.evrinor.common.statemachine.StateMachineEnvironment
import com.evrinor.common.statemachine.logDiffSwitch
import com.evrinor.common.test.getTestDevice
import com.evrinor.common.test.testRootUniversalKeySet
import com.evrinor.common.test.testServerKeySet
import com.evrinor.common.test.testUserId
import com.evrinor.crypto.ppe.CryptoInitializer
import com.evrinor.crypto.ppe.aead.SymmetricAuthenticatedEncryption
import com.evrinor.crypto.ppe.signatures.CryptoSignature
import com.evrinor.identity.client.common.inMemoryStores
import com.evrinor.identity.client.common.ui.identityUiNavigationTokenSerializersModule
import com.evrinor.identity.common.endpoints.MementoServerEndpoints
import com.evrinor.identity.common.serialization.IdentitySerializersModule
import com.evrinor.memento.common.localization.initializeMementoStrings
import com.evrinor.memento.common.serialization.mementoSerializersModule
import com.evrinor.memento.common.usecase.user.FakeServerMementoUserCreationUseCase
import com.evrinor.memento.common.usecase.user.MementoUserCreationRequestWithPublicKey
import com.evrinor.memento.common.usecase.user.MementoUserCrudUseCase
import com.evrinor.stubs.servers.MakerServerAnswers
import com.evrinor.stubs.servers.route
import io.javalin.Javalin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.plus
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * The client machine as createStateMachine builds it, over in-memory stores, against an in-test
 * memento server (server identity chain and user creation) on 127.0.0.1.
 */
class MementoClientMachineFixture(registeredDevice: Boolean, failFirstCreations: Int = 0) : AutoCloseable {
    /**
     * The server's key set; the same keys sign the server's answers and the stored test device.
     */
    private val serverKeys = testServerKeySet("memento")
    private val serverUsers = FakeServerMementoUserCreationUseCase()
    /**
     * Counts down once for every creation request and can go below zero.
     */
    private var creationsToFail = failFirstCreations
    /**
     * Incremented before the body is decoded, so refused requests are counted as well.
     */
    var creationRequests = 0
        private set

    private val server: Javalin
    val environment: StateMachineEnvironment
    val machine: StateMachine get() = environment.stateMachine

    init {
        val json = setUpMementoClientProcess()

        val answers = MakerServerAnswers("in-test memento server", serverKeys)
        server = Javalin.create()
        // Served under the root path, since the address property carries no base path.
        answers.registerChallenge(server, "")
        // Decodes the body with the same Json that setUpMementoClientProcess gave to
        // CryptoInitializer.
        server.route("", MementoServerEndpoints.MementoUserEndpoints.mementoUserCreation) { ctx ->
            creationRequests++
            val request = json.decodeFromString(MementoUserCreationRequestWithPublicKey.serializer(), ctx.body())
            answers.answer(ctx) {
                // Post-decrement compares the old value. With failFirstCreations = 1, the first
                // request sees 1 > 0 and is refused (the counter becomes 0); the second sees 0 and
                // goes through. The refusal is thrown inside answer, so it leaves through the same
                // answering path as a success.
                if (creationsToFail-- > 0) throw MementoUserCrudUseCase.MementoUserAlreadyExists()
                // Always creates the user for testUserId(4711u), the same user id that
                // storeRegisteredDevice uses.
                serverUsers.requestMementoUserCreation(testUserId(4711u), request)
            }
        }
        // Port 0 lets the OS pick a free port; Javalin reports it through port() on the next line.
        server.start("127.0.0.1", 0)
        System.setProperty("memento.server.address", "http://127.0.0.1:${server.port()}")

        // Assigned last, after the address property exists. The device is stored before any
        // submachine starts.
        environment = inMemoryMementoMachine { di ->
            if (registeredDevice) {
                storeRegisteredDevice(di.direct.instance())
            }
        }
    }

    // A device as the identity server registers it, under the test root
    private fun storeRegisteredDevice(keyManagement: ClientKeyManagement) {
        // User keys, device keys and the user id together make up the device record below.
        val userKeys = UniversalKeySet.generateUniversalKeySet("MementoMachineTestUser")
        val deviceKeys = CryptoSignature.generateKeyPair()
        val userId = testUserId(4711u)
        // The device is issued with serverKeys and anchored at the test root signature key.
        val device = getTestDevice(
            userId,
            DeviceId(userId, "memento machine test device"),
            "mementoMachineTestDevice",
            deviceKeys,
            userKeys.signatureKeyPair,
            serverKeys,
            testRootUniversalKeySet.signatureKeyPair.publicKey
        )
        // A fresh symmetric key is generated for every fixture.
        keyManagement.storeDevice(device, deviceKeys, userKeys, SymmetricAuthenticatedEncryption.keygen())
    }

    override fun close() {
        // The machine is destroyed before the server stops, and the address is cleared last.
        machine.destroy()
        server.stop()
        System.clearProperty("memento.server.address")
    }
}

/** As Main sets them up before the machine is built; returns the Json handed to CryptoInitializer. */
internal fun setUpMementoClientProcess(): Json {
    // The same modules as the identity fixture, plus the memento module.
    serializationModuleCollection = evrinorCommonSerializersModule +
        IdentitySerializersModule.identitySerializersModule +
        identityUiNavigationTokenSerializersModule +
        mementoSerializersModule
    initializeMementoStrings()
    // The same Json is returned, so the fixture decodes request bodies with the settings crypto
    // starts out with.
    val json = Json { serializersModule = serializationModuleCollection; ignoreUnknownKeys = true }
    // This Json is later replaced by the DI's Json through updateJson in inMemoryMementoMachine.
    runBlocking { CryptoInitializer.initialize(json) }
    // The memento token module lives in the compose layer; state diffs are debug output only.
    logDiffSwitch = false
    return json
}

/**
 * The client machine as createStateMachine builds it, over in-memory stores; beforeSubmachines
 * runs once the DI is built, before the submachines are registered.
 */
internal fun inMemoryMementoMachine(beforeSubmachines: (DI) -> Unit = {}): StateMachineEnvironment {
    // The cast throws ClassCastException if createStateMachine returns another kind of
    // environment.
    return createStateMachine(
        Dispatchers.Default,
        {
            // The memento machine's stores are the same in-memory bindings the identity fixture
            // uses.
            inMemoryStores()
            // As the program's OAuthDiConfig binds it
            platformOAuth2ManagerJvm()
        },
        { di, stateMachine ->
            beforeSubmachines(di)
            // As the program's StateMachineConfig does after creation
            CryptoInitializer.updateJson(di.direct.instance())
            // Runs last, after the caller's hook and the Json switch, so the submachines start
            // with any stored device and with crypto using the DI's Json.
            stateMachine.registerMementoSubmachines(di)
        },
        "4711"
    ) as StateMachineEnvironment
}
