/*
 * Serializable set of flags holding one switch that enables shared tokens.
 */
package com.evrinor.memento.common.usecase.user

import kotlinx.serialization.Serializable

@Serializable
data class DevelopmentAndExperimentalFeatures(
    val enableSharedTokens: Boolean,
)
