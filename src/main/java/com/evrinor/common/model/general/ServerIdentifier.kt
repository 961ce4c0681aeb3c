package com.evrinor.common.model.general

import kotlinx.serialization.Serializable

/**
 * Used for identification of client to server
 */
@Serializable
data class ServerIdentifier(
    val identification: String
)
