/*
 * Runs the identity client jobs end to end. Each fixture.Client sends actions into the identity
 * submachine and awaits a state matching a predicate, while the fixture controls the in-test
 * identity server. Setting failingRoute makes that route fail until it is reset, and stopServer
 * takes the server down. The tests cover registration by connector code, signed calls from a
 * registered device, adding a device through an exchange point, and failure paths. Each test
 * checks both the machine state and what client.keys stores.
 */
package com.evrinor.identity.client.common

import com.evrinor.common.statemachine.OperationStatus.FAILURE
import com.evrinor.common.statemachine.OperationStatus.SUCCESS
import com.evrinor.identity.client.common.statemachine.AdderSideStartAddingDeviceUsingExchangePoint
import com.evrinor.identity.client.common.statemachine.ClaimConnectorCode
import com.evrinor.identity.client.common.statemachine.GetUsersDevices
import com.evrinor.identity.client.common.statemachine.HideAlertDialog
import com.evrinor.identity.client.common.statemachine.IdentityOperationType.CLAIMING_CODE
import com.evrinor.identity.client.common.statemachine.IdentityOperationType.GETTING_ALL_DEVICES
import com.evrinor.identity.client.common.statemachine.IdentityOperationType.REQUESTING_CODE
import com.evrinor.identity.client.common.statemachine.NewDeviceSideStartExchangeByAddingDeviceCredentials
import com.evrinor.identity.client.common.statemachine.RegisterOrSyncFailure
import com.evrinor.identity.client.common.statemachine.RemoveDevice
import com.evrinor.identity.client.common.statemachine.RenameDevice
import com.evrinor.identity.client.common.statemachine.RequestConnectorCode
import com.evrinor.identity.client.common.statemachine.RequestNewTicket
import com.evrinor.identity.client.common.statemachine.UserRequestedDeleteUserAccount
import com.evrinor.identity.client.common.statemachine.UserRequestedGetUserEmailRequest
import com.evrinor.identity.common.endpoints.IdentityServerEndpoints
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * The identity jobs through the identity submachine and its use cases, against the identity server
 * stand-in; every call of a registered device is signed, and the stand-in refuses it otherwise.
 */
class IdentityJobsTest {
    /**
     * A new fixture for every test instance, closed after each test.
     */
    private val fixture = IdentityStandInFixture()

    @AfterTest
    fun close() = fixture.close()

    @Test
    fun registrationSurvivesAServerFailureAndAWrongCode() {
        val client = fixture.Client()
        // Requests to the connector-code route fail while this is set, so the code request ends as
        // FAILURE.
        fixture.failingRoute = IdentityServerEndpoints.RegistrationEndpoints.connectorCode
        client.send(RequestConnectorCode("ada@example.com"))
        val failed = client.await { it.completed(REQUESTING_CODE).isNotEmpty() }
        // completed lists the final statuses of the REQUESTING_CODE operations; here there is
        // exactly one FAILURE.
        assertEquals(listOf(FAILURE), failed.completed(REQUESTING_CODE))
        assertEquals(RegisterOrSyncFailure.SERVER_PROBLEM, failed.errorAlert)
        // A failed request leaves no email remembered for the code.
        assertNull(failed.emailUsedForCode)

        fixture.failingRoute = null
        client.send(RequestConnectorCode("ada@example.com"))
        // potentialUserId appears once a code request succeeds, and the claims below rely on it.
        client.await { it.potentialUserId != null }
        client.send(ClaimConnectorCode("WRONG1", "Laptop"))
        val refused = client.await { it.completed(CLAIMING_CODE).isNotEmpty() }
        assertEquals(RegisterOrSyncFailure.WRONG_SYNC_CODE, refused.errorAlert)
        // Neither the machine state nor the key store may show a registration after a wrong code.
        assertFalse(refused.deviceRegistered || client.keys.isDeviceRegistered())

        // The same mailed code still claims the account
        client.send(ClaimConnectorCode(fixture.standIn.connectorCodeFor("ada@example.com")!!, "Laptop"))
        val registered = client.await { it.deviceRegistered }
        // Both claims stay in the completed list; sorting by name makes the check independent of
        // their order.
        assertEquals(listOf(FAILURE, SUCCESS), registered.completed(CLAIMING_CODE).sortedBy { it.name })
        assertEquals("Laptop", registered.currentDevice!!.name)
        // The registered device belongs to the user id proposed during the code request.
        assertEquals(registered.potentialUserId!!.userId, registered.currentDevice!!.userId)
        assertEquals(registered.currentDevice, client.keys.provideCurrentDevice())
        // A successful claim clears the remembered email.
        assertNull(registered.emailUsedForCode)
    }

    @Test
    fun claimAfterAFailedRepeatCodeRequestIsRefusedAndTheMachineKeepsWorking() {
        val client = fixture.Client()
        client.send(RequestConnectorCode("eve@example.com"))
        client.await { it.potentialUserId != null }
        fixture.failingRoute = IdentityServerEndpoints.RegistrationEndpoints.connectorCode
        client.send(RequestConnectorCode("eve@example.com"))
        // The failed repeat request clears emailUsedForCode even though the first request had
        // succeeded.
        assertNull(client.await { FAILURE in it.completed(REQUESTING_CODE) }.emailUsedForCode)

        client.send(ClaimConnectorCode(fixture.standIn.connectorCodeFor("eve@example.com")!!, "Laptop"))
        // The await below waits for the alert to be gone once both the claim and this action have
        // been sent.
        client.send(HideAlertDialog())
        val after = client.await { it.errorAlert == null }
        // No CLAIMING_CODE operation completed: without a remembered email the claim is not
        // attempted.
        assertEquals(emptyList(), after.completed(CLAIMING_CODE))
        assertFalse(after.deviceRegistered || client.keys.isDeviceRegistered())
    }

    @Test
    fun signedUserJobsOfARegisteredDevice() {
        val client = fixture.Client()
        // register runs the code flow and returns the registered state, whose device is used
        // below.
        val device = client.register("bob@example.com").currentDevice!!

        client.send(GetUsersDevices)
        // The user's only device is this one.
        assertEquals(listOf(device.deviceId), client.await { it.userDevices != null }.userDevices!!.map { it.deviceId })
        client.send(RenameDevice(device.deviceId, "Desk"))
        // The rename is awaited through the device list and then checked in the key store as well.
        client.await { it.userDevices?.singleOrNull()?.name == "Desk" }
        assertEquals("Desk", client.keys.provideCurrentDevice()!!.name)

        client.send(UserRequestedGetUserEmailRequest)
        client.await { it.userEmail == "bob@example.com" }

        val ticket = client.keys.provideCurrentDevice()!!.evriNorIdentityTicket
        client.send(RequestNewTicket)
        // Polls the stored device every 100 ms, for up to 30 s, until its ticket differs from the
        // old one.
        runBlocking { withTimeout(30.seconds) { while (client.keys.provideCurrentDevice()!!.evriNorIdentityTicket == ticket) delay(100) } }

        client.send(UserRequestedDeleteUserAccount)
        // Deleting the account leaves the device unregistered in both the state and the key store.
        client.await { !it.deviceRegistered && it.currentDevice == null }
        assertFalse(client.keys.isDeviceRegistered())
    }

    @Test
    fun deviceIsAddedThroughTheExchangePointAndRemoved() {
        val adder = fixture.Client()
        val userId = adder.register("cem@example.com").currentDevice!!.userId
        adder.send(AdderSideStartAddingDeviceUsingExchangePoint)
        // The adder's state carries the exchange point code once it has been obtained.
        val code = adder.await { it.addingDeviceState?.exchangePointCode != null }.addingDeviceState!!.exchangePointCode!!

        val newDevice = fixture.Client()
        // The new device joins with only the code and the name it chose.
        newDevice.send(NewDeviceSideStartExchangeByAddingDeviceCredentials(code, "Phone"))
        val onboarded = newDevice.await { it.deviceRegistered }.currentDevice!!
        // Comparing pairs checks user and name together: the same user as the adder, named Phone.
        assertEquals(userId to "Phone", onboarded.userId to onboarded.name)
        assertEquals(onboarded, newDevice.keys.provideCurrentDevice())
        // The adder's adding state is cleared once the exchange completes.
        adder.await { it.addingDeviceState == null }

        // The new device signs its own calls
        newDevice.send(GetUsersDevices)
        // Two devices: the adder's Laptop and the new Phone.
        assertEquals(2, newDevice.await { it.userDevices != null }.userDevices!!.size)
        adder.send(RemoveDevice(onboarded.deviceId))
        // The adder waits until its own list holds only Laptop.
        adder.await { it.userDevices?.map { device -> device.name } == listOf("Laptop") }

        // The removed device is refused on its next call and resets itself
        newDevice.send(GetUsersDevices)
        newDevice.await { !it.deviceRegistered && it.currentDevice == null }
        assertFalse(newDevice.keys.isDeviceRegistered())
    }

    @Test
    fun networkFailureEndsTheOperationWithFailure() {
        val client = fixture.Client()
        client.register("dan@example.com")
        // Every later call goes to a stopped server and fails at the network level.
        fixture.stopServer()
        client.send(GetUsersDevices)
        // The use case retries for about 15 s before it gives up
        val failed = client.await(60.seconds) { it.completed(GETTING_ALL_DEVICES).isNotEmpty() }
        // The use case ends with exactly one FAILURE.
        assertEquals(listOf(FAILURE), failed.completed(GETTING_ALL_DEVICES))
        // On failure the device list is set to an empty list rather than left null.
        assertEquals(emptyList(), failed.userDevices)
    }
}
