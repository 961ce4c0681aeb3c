/*
 * Runs two client machines built by inMemoryMementoMachine against an identity server and a
 * memento server started inside the test. The init block starts both servers and publishes their
 * ports through system properties before any machine is built; close undoes all of this.
 * registeredAdderWithExchangePoint registers a first device and opens an exchange point. Each test
 * then starts a second machine with that code and waits, through stateChangeFlow with a 30-second
 * limit, for a state that shows the outcome.
 */
package com.evrinor.memento.client.common.statemachine

import com.evrinor.common.statemachine.Action
import com.evrinor.common.statemachine.OperationStatus
import com.evrinor.common.statemachine.StateMachine
import com.evrinor.common.statemachine.StateMachineEnvironment
import com.evrinor.common.statemachine.SuperState
import com.evrinor.identity.client.common.statemachine.AdderSideStartAddingDeviceUsingExchangePoint
import com.evrinor.identity.client.common.statemachine.ClaimConnectorCode
import com.evrinor.identity.client.common.statemachine.IdentitySubMachine.Companion.identityState
import com.evrinor.identity.client.common.statemachine.NewDeviceSideStartExchangeByAddingDeviceCredentials
import com.evrinor.identity.client.common.statemachine.RequestConnectorCode
import com.evrinor.memento.client.common.component.memento_user.MementoUserManager
import com.evrinor.memento.client.common.statemachine.memento_user.MementoUserOperationType
import com.evrinor.memento.client.common.statemachine.memento_user.MementoUserSubMachine.Companion.mementoUserState
import com.evrinor.memento.client.common.statemachine.navigation.NavigationSubMachine.Companion.navigationState
import com.evrinor.memento.client.compose.FileBrowserScreenToken
import com.evrinor.memento.common.model.MementoUser
import com.evrinor.stubs.servers.IdentityServerStandIn
import com.evrinor.stubs.servers.MementoServerStandIn
import com.evrinor.stubs.servers.StandInServers
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.datetime.Instant
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * A second device added through the exchange point gets its onboarding package, syncs the general
 * state and the storage credentials from the memento server and shows the file browser; both
 * machines as the program builds them, against the identity and memento stand-ins.
 */
class NewDeviceSyncTest {
    private val identityServers = StandInServers(0)
    private val mementoServers = StandInServers(0)
    private val identityStandIn = IdentityServerStandIn()
    /**
     * Every machine made by newMachine is kept here so close can destroy it.
     */
    private val machines = mutableListOf<StateMachine>()

    init {
        setUpMementoClientProcess()
        // identityStandIn is kept in a field, unlike the memento one, because the tests later read
        // connector codes from it.
        identityServers.serverFor("http://127.0.0.1/").let { (server, path) -> identityStandIn.register(server, path) }
        mementoServers.serverFor("http://127.0.0.1/").let { (server, path) -> MementoServerStandIn().register(server, path) }
        // start returns the started servers; single() requires exactly one, and its port goes into
        // the address that the machines are configured with.
        System.setProperty("identity.server.address", "http://127.0.0.1:${identityServers.start().single().port()}")
        System.setProperty("memento.server.address", "http://127.0.0.1:${mementoServers.start().single().port()}")
    }

    @AfterTest
    fun close() {
        // Machines are destroyed before the servers they call are stopped, and the properties are
        // cleared last so the next test instance sets its own.
        machines.forEach { it.destroy() }
        identityServers.stop()
        mementoServers.stop()
        System.clearProperty("identity.server.address")
        System.clearProperty("memento.server.address")
    }

    private fun newMachine(): StateMachineEnvironment = inMemoryMementoMachine().also { machines += it.stateMachine }

    /**
     * process runs to completion on the calling thread; states produced after it returns are
     * caught with await.
     */
    private fun StateMachine.send(action: Action) = runBlocking { process(action) }

    private fun StateMachine.await(predicate: (SuperState) -> Boolean): SuperState = runBlocking {
        // Returns the first state from stateChangeFlow that matches, or throws a timeout exception
        // after 30 seconds.
        withTimeout(30.seconds) { stateChangeFlow().first(predicate) }
    }

    // A registered device with its memento user opens an exchange point for the new device
    private fun registeredAdderWithExchangePoint(): Triple<StateMachine, MementoUser, String> {
        val adder = newMachine().stateMachine
        adder.send(RequestConnectorCode("eve@example.com"))
        // Waiting for potentialUserId makes sure the connector code was requested before it is
        // read from the server.
        adder.await { it.identityState.potentialUserId != null }
        // The code is read straight from IdentityServerStandIn, so no user has to enter it; !!
        // fails if none was issued for that address.
        adder.send(ClaimConnectorCode(identityStandIn.connectorCodeFor("eve@example.com")!!, "Laptop"))
        val mementoUser = adder.await { it.mementoUserState.mementoUser != null }.mementoUserState.mementoUser!!

        adder.send(AdderSideStartAddingDeviceUsingExchangePoint)
        // The exchange point code is what the new device later sends to join.
        val code = adder.await { it.identityState.addingDeviceState?.exchangePointCode != null }
            .identityState.addingDeviceState!!.exchangePointCode!!
        return Triple(adder, mementoUser, code)
    }

    @Test
    fun addedDeviceSyncsAndShowsTheFileBrowser() {
        val (adder, mementoUser, code) = registeredAdderWithExchangePoint()
        val newDeviceEnvironment = newMachine()
        val newDevice = newDeviceEnvironment.stateMachine
        // The name "Phone" is checked below as the new device's name.
        newDevice.send(NewDeviceSideStartExchangeByAddingDeviceCredentials(code, "Phone"))

        // The file browser on top of the back stack is the state that marks the end of onboarding.
        val onboarded = newDevice.await { it.navigationState.backStack.peek() == FileBrowserScreenToken }
        assertEquals("Phone", onboarded.identityState.currentDevice!!.name)
        assertNull(onboarded.identityState.addingDeviceState)
        val synced = onboarded.mementoUserState
        // A sync time later than DISTANT_PAST shows that the credentials sync ran, not just that
        // onboarding was flagged done.
        assertTrue(synced.onboardingDone && synced.lastRemoteStorageCredentialsSync > Instant.DISTANT_PAST)
        // The general sync stored the adder's memento user on the new device
        val storedUser = newDeviceEnvironment.di.direct.instance<MementoUserManager>().retrieveMementoUser()
        // Users are compared by identityUserId only.
        assertEquals(mementoUser.identityUserId, storedUser?.identityUserId)
        // The adder's adding state must clear too, so the exchange ends on both sides.
        adder.await { it.identityState.addingDeviceState == null }
    }

    @Test
    fun aNewDeviceWhoseUserTheMementoServerDoesNotKnowFailsItsSync() {
        // Only the code is used; the adder was registered against the first memento server.
        val (_, _, code) = registeredAdderWithExchangePoint()
        // The new device meets a memento server that holds neither a sync state nor the user
        val otherMementoServers = StandInServers(0)
        otherMementoServers.serverFor("http://127.0.0.1/").let { (server, path) -> MementoServerStandIn().register(server, path) }
        // Setting the property before newMachine makes the new device use the empty server, while
        // the adder keeps the first one; close clears the property afterwards.
        System.setProperty("memento.server.address", "http://127.0.0.1:${otherMementoServers.start().single().port()}")
        try {
            val newDevice = newMachine().stateMachine
            newDevice.send(NewDeviceSideStartExchangeByAddingDeviceCredentials(code, "Phone"))
            // Waits until a REQUESTING_USER_SYNC operation has completed; single then requires
            // exactly one such operation.
            val sync = newDevice.await { state -> state.mementoUserState.operations.completedOperations().any { it.first == MementoUserOperationType.REQUESTING_USER_SYNC } }
                .mementoUserState.operations.completedOperations().single { it.first == MementoUserOperationType.REQUESTING_USER_SYNC }
            assertEquals(OperationStatus.FAILURE, sync.second)
        } finally {
            // Only this extra server is stopped here; close stops the other two.
            otherMementoServers.stop()
        }
    }
}
