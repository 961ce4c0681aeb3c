/*
 * Seals the set of usage-report data shapes that the upgrader must handle.
 */
package com.evrinor.common.usecase.monitoring

import com.evrinor.utils.versioning.DataModelMarker

sealed interface ServerBasicUsageInfoDataDataModelMarker: DataModelMarker
