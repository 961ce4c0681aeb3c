package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

/**
 * Object Owner information
 */
@Serializable
data class MicrosoftOwner(
    val user: MicrosoftUser? = null
)
