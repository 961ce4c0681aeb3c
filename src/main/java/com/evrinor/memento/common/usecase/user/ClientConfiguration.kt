/*
 * Serializable client settings whose fields all have defaults, so fields missing from the input
 * decode as false, null and 60.
 */
package com.evrinor.memento.common.usecase.user

import kotlinx.serialization.Serializable

@Serializable
data class ClientConfiguration(
    val enableDevelopmentFeatures: Boolean = false,
    val developmentAndExperimentalFeatures: DevelopmentAndExperimentalFeatures? = null,
    val syncCheckInterval: UInt = 60U,
)
