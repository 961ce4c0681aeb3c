/*
 * Resolves settings lazily. The environment is fixed on first use, and its properties file is
 * loaded only once, the first time a key is not found among system properties.
 */
package com.evrinor.common.deployment

import java.util.Properties

/**
 * Deployment settings. The environment comes from the JVM system property "evrinor.environment"
 * (TEST, DEV, STAGING or PRODUCTION, default TEST). Every other key is read from the JVM system
 * property of the same name, else from the resource "deployment-<environment>.properties".
 * A key set in neither place fails with a message naming it.
 */
object DeploymentSettings {
    const val ENVIRONMENT_KEY = "evrinor.environment"

    /**
     * An unknown name throws on access; lazy does not cache the failure, so every later access
     * throws again.
     */
    val environment: DeploymentEnvironment by lazy {
        // The name is trimmed and compared ignoring case, so " Production " selects PRODUCTION.
        val name = System.getProperty(ENVIRONMENT_KEY) ?: DeploymentEnvironment.TEST.name
        DeploymentEnvironment.entries.firstOrNull { it.name.equals(name.trim(), ignoreCase = true) }
            ?: throw IllegalStateException("Unknown deployment environment '$name' in setting $ENVIRONMENT_KEY")
    }

    private val properties: Properties by lazy {
        val resourceName = "deployment-${environment.name.lowercase()}.properties"
        Properties().apply {
            // A missing resource leaves Properties empty, so every key not set as a system
            // property then fails in get.
            DeploymentSettings::class.java.classLoader.getResourceAsStream(resourceName)?.use { load(it) }
        }
    }

    /**
     * Blank values count as absent at both levels: a blank system property falls through to the
     * file, and a blank file value gives null.
     */
    fun getOrNull(key: String): String? =
        System.getProperty(key)?.takeIf { it.isNotBlank() } ?: properties.getProperty(key)?.takeIf { it.isNotBlank() }

    fun get(key: String): String = getOrNull(key)
        ?: throw IllegalStateException(
            "Deployment setting '$key' has no value for environment ${environment.name}: " +
                "set it in deployment-${environment.name.lowercase()}.properties or with -D$key=..."
        )
}
