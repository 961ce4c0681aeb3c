/*
 * Marks the persisted local storage map's data models, such as LocalStorageMap.
 */
package com.evrinor.memento.common.components

import com.evrinor.utils.versioning.DataModelMarker

/**
 * Sealed, so every implementation must sit in this module and package.
 */
sealed interface LocalStorageMapDataModelMarker : DataModelMarker
