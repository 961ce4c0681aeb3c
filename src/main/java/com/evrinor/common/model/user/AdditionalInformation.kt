package com.evrinor.common.model.user

import kotlinx.serialization.Serializable

/**
 * A typed, named piece of additional information
 */
@Serializable
data class AdditionalInformation(
    val informationType: AdditionalInformationType,
    val informationName: String,
    val informationContent: String
)
