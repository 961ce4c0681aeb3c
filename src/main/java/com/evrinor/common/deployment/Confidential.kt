/*
 * Replaces the value with a fixed placeholder whenever PRODUCTION is selected.
 */
package com.evrinor.common.deployment

/**
 * Masks a value for logs and messages in PRODUCTION; other environments show it as it is.
 */
fun confidential(value: String): String =
    if (selectedEnvironment == DeploymentEnvironment.PRODUCTION) "<confidential>" else value

/**
 * Renamed on the JVM because both functions would compile to a static confidential(String).
 */
@JvmName("confidentialReceiver")
fun String.confidential(): String = confidential(this)
