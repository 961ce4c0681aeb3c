/*
 * Checks how deployment settings resolve: the TEST environment is selected, a system property
 * overrides the file value for the same key, and an unknown key throws an error that names the
 * key.
 */
package com.evrinor.common.deployment

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue

class DeploymentSettingsTest {
    @Test
    fun testFileValueIsOverriddenBySystemPropertyAndMissingKeyIsNamed() {
        assertEquals(DeploymentEnvironment.TEST, selectedEnvironment)
        assertEquals("http://127.0.0.1:18081", IdentityServerAddressProvider().identityServerAddress)
        System.setProperty("identity.server.address", "http://127.0.0.1:1")
        try {
            assertEquals("http://127.0.0.1:1", IdentityServerAddressProvider().identityServerAddress)
        } finally {
            // Cleared in finally so that later providers read the file value again, even when the
            // assertion fails.
            System.clearProperty("identity.server.address")
        }
        val failure = assertFailsWith<IllegalStateException> { DeploymentSettings.get("no.such.setting") }
        assertTrue(failure.message!!.contains("no.such.setting"))
    }
}
