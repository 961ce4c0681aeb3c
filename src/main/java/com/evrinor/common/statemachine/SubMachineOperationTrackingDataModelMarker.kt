package com.evrinor.common.statemachine

import com.evrinor.utils.versioning.DataModelMarker

/**
 * Sealed marker for SubMachineOperationTracking data models; implementers must share this module
 * and package.
 */
sealed interface SubMachineOperationTrackingDataModelMarker : DataModelMarker
