/*
 * Reads the crash report settings on every access, so a missing key fails only when read.
 */
package com.evrinor.common.deployment

/**
 * Crash report endpoint and its basic auth credentials.
 */
object AcraKeys {
    val reportUrl: String get() = DeploymentSettings.get("acra.report.url")
    val login: String get() = DeploymentSettings.get("acra.login")
    val password: String get() = DeploymentSettings.get("acra.password")
}
