/*
 * Sealed marker that DeviceIdentityChain implements for versioned data-model serialization.
 */
package com.evrinor.common.model.crypto

import com.evrinor.utils.versioning.DataModelMarker

sealed interface DeviceIdentityChainDataModelMarker : DataModelMarker
