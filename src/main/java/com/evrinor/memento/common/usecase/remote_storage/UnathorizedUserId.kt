package com.evrinor.memento.common.usecase.remote_storage

import kotlinx.serialization.Serializable

/**
 * Fixed message, so every instance reads the same.
 */
@Serializable
class UnathorizedUserId : ManageRemoteStorageCredentialsUseCaseException("TODO localization")
