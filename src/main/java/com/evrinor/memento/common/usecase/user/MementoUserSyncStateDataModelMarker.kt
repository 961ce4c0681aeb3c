package com.evrinor.memento.common.usecase.user

import com.evrinor.utils.versioning.DataModelMarker

/**
 * General user synchronization. Things like MementoUser and client configuration
 */
sealed interface MementoUserSyncStateDataModelMarker : DataModelMarker
