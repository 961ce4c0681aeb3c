package com.evrinor.identity.client.common

import com.evrinor.common.client.evrinorClientCommonDI
import com.evrinor.common.components.ClientKeyManagement
import com.evrinor.common.deployment.IdentityServerAddressProvider
import com.evrinor.common.deployment.getRootSignaturePublicKey
import com.evrinor.common.localization.initializeLocalization
import com.evrinor.common.model.CommonServerException
import com.evrinor.common.routing.RouteEntry
import com.evrinor.common.serialization.evrinorCommonSerializersModule
import com.evrinor.common.serialization.serializationModuleCollection
import com.evrinor.common.statemachine.Action
import com.evrinor.common.statemachine.OperationStatus
import com.evrinor.common.statemachine.STATE_MACHINE_SCOPE
import com.evrinor.common.statemachine.StateMachine
import com.evrinor.common.statemachine.StateMachineEnvironment
import com.evrinor.common.statemachine.SuperState
import com.evrinor.common.test.getCommonTestIdentityServerKeySet
import com.evrinor.crypto.ppe.CryptoInitializer
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.identity.client.common.component.installAuth
import com.evrinor.identity.client.common.statemachine.ClaimConnectorCode
import com.evrinor.identity.client.common.statemachine.IdentityOperationType
import com.evrinor.identity.client.common.statemachine.IdentityState
import com.evrinor.identity.client.common.statemachine.IdentitySubMachine
import com.evrinor.identity.client.common.statemachine.IdentitySubMachine.Companion.identityState
import com.evrinor.identity.client.common.statemachine.RequestConnectorCode
import com.evrinor.identity.client.common.ui.identityUiNavigationTokenSerializersModule
import com.evrinor.identity.common.localization.IdentityLocalizedStringProvider
import com.evrinor.identity.common.serialization.IdentitySerializersModule
import com.evrinor.stubs.servers.AlreadyAnswered
import com.evrinor.stubs.servers.IdentityServerStandIn
import com.evrinor.stubs.servers.MakerServerAnswers
import com.evrinor.stubs.servers.StandInServers
import com.evrinor.stubs.servers.makerServerJson
import com.evrinor.stubs.servers.path
import com.evrinor.utils.locale.Locale
import com.evrinor.utils.storage.EncryptedKeyValueStorage
import com.evrinor.utils.storage.FakeEncryptedInMemoryKeyValueStorage
import com.evrinor.utils.storage.InMemoryKeyValueStorage
import com.evrinor.utils.storage.KeyValueStorage
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.plus
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * The identity server stand-in on a free port of 127.0.0.1, with the identity server address
 * pointed at it, and identity clients over in-memory stores: the state machine with the identity
 * submachine and its use cases joined as the program joins them (common client DI with the request
 * signing plugin, identity client DI, the root key).
 */
class IdentityStandInFixture : AutoCloseable {
    /**
     * Created with port 0, so the real port is only known after start() and is read back from
     * there.
     */
    private val servers = StandInServers(0)
    val standIn = IdentityServerStandIn()
    private val machines = mutableListOf<StateMachine>()

    /** Answers a signed GeneralServerException on this route while set. */
    var failingRoute: RouteEntry? = null

    init {
        // As Main sets them up before the machine is built
        serializationModuleCollection = evrinorCommonSerializersModule +
            IdentitySerializersModule.identitySerializersModule +
            identityUiNavigationTokenSerializersModule
        initializeLocalization(IdentityLocalizedStringProvider, Locale("en_US"))
        runBlocking { CryptoInitializer.initialize(makerServerJson) }
        val (server, basePath) = servers.serverFor(IdentityServerAddressProvider().identityServerAddress)
        standIn.register(server, basePath)
        // Failure replies are built with the common test identity server key set.
        val answers = MakerServerAnswers("failing identity server", getCommonTestIdentityServerKeySet())
        // Runs ahead of every route and compares the full request path with basePath joined to
        // failingRoute. While failingRoute is null the left side is null, which never equals a
        // path, so every request passes through.
        server.before { ctx ->
            if (failingRoute?.let { path(basePath, it) } == ctx.path()) {
                answers.sendFailure(ctx, CommonServerException.GeneralServerException("Stand-in failure"))
                throw AlreadyAnswered()
            }
        }
        System.setProperty("identity.server.address", "http://127.0.0.1:${servers.start().single().port()}$basePath")
    }

    inner class Client {
        /**
         * Builds the DI from the block below, then the second lambda registers the identity
         * submachine on the machine taken from that DI. The environment's machine is added to the
         * fixture's list at once, so close can destroy it even if the test fails later.
         */
        val environment = StateMachineEnvironment(Dispatchers.Default, {
            // The serializers module is read from the global collection set in init;
            // ignoreUnknownKeys lets replies with extra fields still decode. The trailing lambda
            // installs the request-signing plugin into the HTTP client.
            evrinorClientCommonDI(Json {
                // Lets maps whose keys are not primitives be written as arrays of key and value.
                allowStructuredMapKeys = true
                serializersModule = serializationModuleCollection
                ignoreUnknownKeys = true
            }) { di -> installAuth(di) }
            identityClientDI()
            bind<SignaturePublicKey>("RootSignaturePublicKey") with singleton { getRootSignaturePublicKey() }
            // A singleton, so the registration lambda and every later lookup get the same machine
            // instance.
            bind<StateMachine>() with singleton { IdentityTestMachine(instance(tag = STATE_MACHINE_SCOPE)) }
            // Comes last, so its overriding bindings find the store bindings made by the DI blocks
            // above and replace them.
            inMemoryStores()
        }) { di ->
            di.direct.instance<StateMachine>().apply { registerSubMachine(di.direct.instance<IdentitySubMachine>()) }
        }.also { machines += it.stateMachine }
        /**
         * A getter, so it always reads the environment's current machine.
         */
        val machine: StateMachine get() = environment.stateMachine
        /**
         * Resolved once, when the Client is built.
         */
        val keys: ClientKeyManagement = environment.di.direct.instance()

        /**
         * Blocks the test thread until process returns; the state changes that follow are observed
         * with await.
         */
        fun send(action: Action) = runBlocking { machine.process(action) }

        /**
         * Maps each emitted state to its identity part and returns the first one that matches. If
         * none matches within the timeout (30 seconds by default), withTimeout throws a
         * TimeoutCancellationException and the test fails.
         */
        fun await(timeout: Duration = 30.seconds, predicate: (IdentityState) -> Boolean): IdentityState = runBlocking {
            withTimeout(timeout) { machine.stateChangeFlow().map { it.identityState }.first(predicate) }
        }

        /** Registers this device as a new user of email with the code the stand-in mailed. */
        fun register(email: String, deviceName: String = "Laptop"): IdentityState {
            send(RequestConnectorCode(email))
            await { it.potentialUserId != null }
            send(ClaimConnectorCode(standIn.connectorCodeFor(email)!!, deviceName))
            return await { it.deviceRegistered }
        }
    }

    fun stopServer() = servers.stop()

    override fun close() {
        // Machines are destroyed before the server stops.
        machines.forEach { it.destroy() }
        servers.stop()
        // Cleared so the address does not carry over into later tests in the same JVM.
        System.clearProperty("identity.server.address")
    }
}

/**
 * A bare machine with an empty super state named identity-test; its submachine is registered only
 * after the DI is built.
 */
private class IdentityTestMachine(scope: CoroutineScope) : StateMachine(SuperState("identity-test"), scope)

/** Statuses of the completed operations of type. */
fun IdentityState.completed(type: IdentityOperationType): List<OperationStatus> =
    operations.completedOperationsMap.values.filter { it.first == type }.map { it.second }

/** The program's stores in memory; the named ones are kept in the given maps. */
internal fun DI.MainBuilder.inMemoryStores(
    plainStores: MutableMap<String, KeyValueStorage> = mutableMapOf(),
    encryptedStores: MutableMap<String, EncryptedKeyValueStorage> = mutableMapOf()
) {
    // Replaces the unnamed plain store with one in-memory store shared by everyone who asks for
    // it.
    bind<KeyValueStorage>(overrides = true) { singleton { InMemoryKeyValueStorage(instance()) } }
    // A second KeyValueStorage binding taking a String argument, which Kodein keeps apart from the
    // argument-free singleton above. getOrPut hands out the same store for the same name. Because
    // the default maps are new for each call, each DI gets its own stores unless the caller passes
    // maps, for example to share or inspect them.
    bind<KeyValueStorage>(overrides = true) {
        factory { name: String -> plainStores.getOrPut(name) { InMemoryKeyValueStorage(instance()) } }
    }
    bind<EncryptedKeyValueStorage>(overrides = true) {
        // Encrypted stores are kept by name in the same way, in the encrypted map.
        factory { name: String -> encryptedStores.getOrPut(name) { FakeEncryptedInMemoryKeyValueStorage(instance()) } }
    }
}
