package com.evrinor.memento.common.model

import com.evrinor.crypto.ppe.utils.BackedByUByteArrayWithEqualsAndOverride
import com.evrinor.utils.serialization.UByteArraySerializer
import kotlinx.serialization.Serializable

/**
 * Hash bytes of a file, serialized via UByteArraySerializer.
 */
@Serializable
data class MementoFileHash(
    @Serializable(with = UByteArraySerializer::class)
    override val data: UByteArray
) : BackedByUByteArrayWithEqualsAndOverride()
