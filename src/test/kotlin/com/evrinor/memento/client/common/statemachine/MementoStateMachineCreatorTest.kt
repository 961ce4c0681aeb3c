/*
 * Builds an unregistered fixture machine and checks its wiring: the submachine states present,
 * registration as the first screen, crypto using the client's Json, and request signing installed
 * on the HTTP client.
 */
package com.evrinor.memento.client.common.statemachine

import com.evrinor.crypto.ppe.utils.cryptoJson
import com.evrinor.identity.client.common.component.IdentityAuthenticationClientPlugin
import com.evrinor.identity.client.common.ui.RegisterScreenNavigationToken
import com.evrinor.memento.client.common.statemachine.navigation.NavigationSubMachine
import io.ktor.client.HttpClient
import io.ktor.client.plugins.pluginOrNull
import kotlinx.serialization.json.Json
import org.kodein.di.direct
import org.kodein.di.instance
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class MementoStateMachineCreatorTest {
    @Test
    fun createStateMachineBuildsTheClientMachineFromItsDi() {
        MementoClientMachineFixture(registeredDevice = false).use { fixture ->
            val state = fixture.machine.currentState()
            // Four states in all, while the next line names only three, so the name of the fourth
            // is left open.
            assertEquals(4, state.submachineStates.size)
            assertTrue(state.submachineStates.keys.containsAll(listOf("IdentityState", "MementoUserState", "NavigationState")))
            // No device registered yet: the client starts on registration
            assertEquals(RegisterScreenNavigationToken, NavigationSubMachine.getNavigationState(state).backStack.peek())

            // The DI in which the machine was built.
            val di = fixture.environment.di.direct
            // Crypto works with the client Json built with JsonSettings
            assertSame(di.instance<Json>(), cryptoJson)
            // The Json from setUpMementoClientProcess does not set allowStructuredMapKeys, so true
            // here shows that updateJson swapped in the DI's Json.
            assertTrue(cryptoJson.configuration.allowStructuredMapKeys)
            // Requests are signed by the identity plugin
            assertNotNull(di.instance<HttpClient>().pluginOrNull(IdentityAuthenticationClientPlugin))
        }
    }
}
