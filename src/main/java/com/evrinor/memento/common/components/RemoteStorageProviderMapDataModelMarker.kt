/*
 * Sealed marker whose implementations are the stored map's data models.
 */
package com.evrinor.memento.common.components

import com.evrinor.utils.versioning.DataModelMarker

sealed interface RemoteStorageProviderMapDataModelMarker : DataModelMarker
