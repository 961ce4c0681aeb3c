package com.evrinor.memento.common.usecase.remote_storage

import kotlinx.serialization.Serializable

/**
 * Fixed message and null cause, so every instance reads the same.
 */
@Serializable
class UnathorizedUserId : ManageRemoteStorageCredentialsUseCaseException("TODO localization", null)
