package com.evrinor.common.model.general

import kotlinx.serialization.Serializable

/**
 * Used as general model to carry data, and it's identification back to client
 */
@Serializable
data class Success(
    val identification: ServerIdentifier,
    val data: Transmittable
) : Result(identification)
