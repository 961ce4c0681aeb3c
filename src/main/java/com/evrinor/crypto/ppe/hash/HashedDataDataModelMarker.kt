/*
 * Sealed marker that HashedData implements, letting HashedDataUpgrader match over it exhaustively.
 */
package com.evrinor.crypto.ppe.hash

import com.evrinor.utils.versioning.DataModelMarker

sealed interface HashedDataDataModelMarker: DataModelMarker
