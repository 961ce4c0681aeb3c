package com.evrinor.memento.common.model

import com.evrinor.crypto.ppe.utils.BackedByUByteArrayWithEqualsAndOverride
import com.evrinor.utils.serialization.UByteArraySerializer
import kotlinx.serialization.Serializable

/**
 * Private constructor: outside this class, instances come only from deserialization via
 * UByteArraySerializer.
 */
@Serializable
data class MementoFileHash private constructor(
    @Serializable(with = UByteArraySerializer::class)
    override val data: UByteArray
) : BackedByUByteArrayWithEqualsAndOverride()
