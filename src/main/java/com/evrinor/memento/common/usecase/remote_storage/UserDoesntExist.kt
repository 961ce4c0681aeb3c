/*
 * Serializable credentials-use-case exception for a user that does not exist, carrying a fixed
 * message.
 */
package com.evrinor.memento.common.usecase.remote_storage

import kotlinx.serialization.Serializable

@Serializable
class UserDoesntExist : ManageRemoteStorageCredentialsUseCaseException("TODO localization")
