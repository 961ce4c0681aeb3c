/*
 * Sealed, serializable base for this use case's errors, with an empty message by default.
 */
package com.evrinor.memento.common.usecase.user

import com.evrinor.common.model.UseCaseException

import kotlinx.serialization.Serializable

@Serializable
sealed class MementoUserSyncUseCaseException(override val message: String = "") : UseCaseException(message)
