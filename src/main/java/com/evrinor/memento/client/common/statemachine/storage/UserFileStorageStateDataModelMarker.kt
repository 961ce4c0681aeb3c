/*
 * Sealed marker grouping versioned storage-state data models for the upgrader.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.utils.versioning.DataModelMarker

sealed interface UserFileStorageStateDataModelMarker : DataModelMarker
