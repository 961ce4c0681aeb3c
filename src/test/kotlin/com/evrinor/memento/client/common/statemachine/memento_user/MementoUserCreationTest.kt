/*
 * Builds a registered fixture machine and waits for its memento user. Once the user comes from the
 * in-test server, the test checks how many creation requests were made. With one refusal, the
 * operation fails and a second request succeeds.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.OperationStatus
import com.evrinor.common.statemachine.SuperState
import com.evrinor.common.test.testUserId
import com.evrinor.memento.client.common.statemachine.MementoClientMachineFixture
import com.evrinor.memento.client.common.statemachine.memento_user.MementoUserSubMachine.Companion.mementoUserState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds

class MementoUserCreationTest {
    /**
     * The first state that carries a memento user; after 30 seconds withTimeout throws.
     */
    private fun MementoClientMachineFixture.stateWithMementoUser(): SuperState = runBlocking {
        withTimeout(30.seconds) { machine.stateChangeFlow().first { it.mementoUserState.mementoUser != null } }
    }

    @Test
    fun registeredDeviceGetsItsMementoUser() {
        MementoClientMachineFixture(registeredDevice = true).use { fixture ->
            val state = fixture.stateWithMementoUser()
            // The fixture's server creates every user for testUserId(4711u).
            assertEquals(testUserId(4711u), state.mementoUserState.mementoUser!!.identityUserId)
            // Exactly one request, so a registered device does not ask twice.
            assertEquals(1, fixture.creationRequests)
        }
    }

    @Test
    fun refusedCreationFailsItsOperationAndIsRequestedAgain() {
        // The first creation is refused and the next one is answered.
        MementoClientMachineFixture(registeredDevice = true, failFirstCreations = 1).use { fixture ->
            val state = fixture.stateWithMementoUser()
            // The use case failure is not retried inside the use case: one refused request, one more after the failure
            assertEquals(2, fixture.creationRequests)
            // Collects the statuses of all completed memento user operations, whatever their type.
            val completed = state.mementoUserState.operations.completedOperationsMap.values.map { it.second }
            // Both statuses must be there: the refused attempt and the successful one.
            assertTrue(OperationStatus.FAILURE in completed && OperationStatus.SUCCESS in completed)
        }
    }
}
