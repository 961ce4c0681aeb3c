package com.evrinor.memento.common.usecase.remote_storage

import kotlinx.serialization.Serializable

/**
 * The storage record named in a request is not (or no longer) stored for the user.
 */
@Serializable
class StorageDoesntExist : ManageRemoteStorageCredentialsUseCaseException("TODO localization")
