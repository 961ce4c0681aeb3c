/*
 * Sealed marker that ties the versions of the controller's persisted data together.
 */
package com.evrinor.memento.common.components

import com.evrinor.utils.versioning.DataModelMarker

sealed interface LocalStorageControllerPersistableDataDataModelMarker : DataModelMarker
