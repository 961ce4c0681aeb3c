/*
 * Supplies the API key, client ids, client secret and redirect hosts used to register this
 * application with Google, Microsoft and Dropbox, each read from DeploymentSettings on every call.
 */
package com.evrinor.common.deployment

import com.evrinor.utils.Platform

/**
 * Client registrations of the cloud storage providers. This build runs on the JVM only, so
 * overriddenPlatform (null = the current platform) always selects the JVM registration.
 */
object RemoteStorageEnvironmentBasedSupplier {
    val googleApiKey: String get() = DeploymentSettings.get("google.api.key")

    /**
     * The Google client id and secret come from separate keys; Microsoft and Dropbox get only a
     * client id and redirect host from this object.
     */
    fun getGoogleClientId(overriddenPlatform: Platform? = null): String = DeploymentSettings.get("google.client.id")

    fun getGoogleClientSecret(overriddenPlatform: Platform? = null): String = DeploymentSettings.get("google.client.secret")

    /** Host of the loopback redirect; the port is added when the flow runs. */
    fun getGoogleRedirectUri(overriddenPlatform: Platform? = null): String = DeploymentSettings.get("google.redirect.host")

    val microsoftClientId: String get() = DeploymentSettings.get("microsoft.client.id")

    /**
     * Reads microsoft.redirect.host, the same kind of host value the Google redirect getter
     * returns.
     */
    fun getMicrosoftRedirectUri(overriddenPlatform: Platform? = null): String = DeploymentSettings.get("microsoft.redirect.host")

    val dropboxClientId: String get() = DeploymentSettings.get("dropbox.client.id")

    fun getDropboxRedirectUri(overriddenPlatform: Platform? = null): String = DeploymentSettings.get("dropbox.redirect.host")
}
