package com.evrinor.memento.common.model

import com.evrinor.utils.versioning.DataModelMarker

/**
 * Marker interface for [MementoUserV0] and other versioned models
 */
sealed interface MementoUserDataModelMarker : DataModelMarker {
}
