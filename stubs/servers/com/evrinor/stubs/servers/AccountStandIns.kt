// Puts on the stand-in servers the stand-ins of this folder that are not cloud storages: the
// identity server, the memento server, the OAuth providers and the crash report server, each on
// the port and path of its URL in the deployment settings (TEST: identity 127.0.0.1:18081, memento
// :18082, OAuth :18083 beside the storage stand-ins, crash reports :18084/report).
package com.evrinor.stubs.servers

import com.evrinor.common.deployment.DeploymentSettings
import com.evrinor.common.deployment.IdentityServerAddressProvider
import com.evrinor.common.deployment.MementoServerAddressProvider
import com.evrinor.crypto.ppe.CryptoInitializer
import com.evrinor.memento.common.localization.initializeMementoStrings
import java.io.File

/** Setting "stubs.reports.dir", default <tmp>/evrinor-stubs-reports. */
fun defaultCrashReportDirectory(): File =
    File(DeploymentSettings.getOrNull("stubs.reports.dir") ?: File(System.getProperty("java.io.tmpdir"), "evrinor-stubs-reports").path)

/**
 * Adds the identity server, memento server, OAuth provider and crash report stand-ins; returns the
 * identity server stand-in (its connectorCodeFor gives the code it "mailed"). Call it after
 * CryptoInitializer.initialize: it makes makerServerJson the cryptoJson the maker's servers sign
 * with, and loads the strings of the exceptions they answer.
 */
fun StandInServers.addAccountStandIns(crashReportDirectory: File = defaultCrashReportDirectory()): IdentityServerStandIn {
    CryptoInitializer.updateJson(makerServerJson)
    initializeMementoStrings()
    val identity = IdentityServerStandIn()
    val (identityServer, identityPath) = serverFor(IdentityServerAddressProvider().identityServerAddress)
    identity.register(identityServer, identityPath)
    val (mementoServer, mementoPath) = serverFor(MementoServerAddressProvider().mementoServerAddress)
    MementoServerStandIn().register(mementoServer, mementoPath)
    OAuthProvidersStandIn().register(this)
    CrashReportStandIn(crashReportDirectory).register(this)
    return identity
}
