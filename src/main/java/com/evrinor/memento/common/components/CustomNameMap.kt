/*
 * Serializable wrapper around a String-to-String map that defaults to empty, written through the
 * generated versioned marker serializer.
 */
package com.evrinor.memento.common.components

import com.evrinor.generated.serialization.versioned.memento_common.CustomNameMapDataModelMarkerSerializer
import kotlinx.serialization.Serializable

@Serializable(with = CustomNameMapDataModelMarkerSerializer::class)
data class CustomNameMap(val map: Map<String, String> = mapOf()) : CustomNameMapDataModelMarker
