/*
 * Declares a sealed marker that Device implements for its data-model serializer.
 */
package com.evrinor.common.model.crypto

import com.evrinor.utils.versioning.DataModelMarker

sealed interface DeviceDataModelMarker: DataModelMarker {
}
