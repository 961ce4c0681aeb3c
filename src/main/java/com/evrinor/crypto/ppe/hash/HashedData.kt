/*
 * Holds a digest together with the length it was requested at. Construction checks data against
 * expectedSize, and serialization goes through the versioned marker serializer.
 */
package com.evrinor.crypto.ppe.hash

import com.evrinor.crypto.ppe.utils.BackedByUByteArrayWithEqualsAndOverride
import com.evrinor.crypto.ppe.utils.checkSize
import com.evrinor.generated.serialization.versioned.evrinor_crypto.HashedDataDataModelMarkerSerializer
import kotlinx.serialization.Serializable

@Serializable(with = HashedDataDataModelMarkerSerializer::class)
data class HashedData(
    override val data: UByteArray,
    val expectedSize: Int
) : BackedByUByteArrayWithEqualsAndOverride(), HashedDataDataModelMarker {
    init {
        checkSize(data, expectedSize)
    }
}
