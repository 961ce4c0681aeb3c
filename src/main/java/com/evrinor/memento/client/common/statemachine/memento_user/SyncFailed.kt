/*
 * Serializable action reporting a failed sync, with its operation id, failure flags defaulting to
 * false, and the cause.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.utils.serialization.ExceptionSerializer
import kotlinx.serialization.Serializable

/**
 * Exception has no built-in kotlinx serializer, so cause is encoded through ExceptionSerializer.
 */
@Serializable
data class SyncFailed(
    val operationId: UInt,
    val remoteStorageCredentialsFailed: Boolean = false,
    val generalSyncFailed: Boolean = false,
    @Serializable(with = ExceptionSerializer::class)
    val cause: Exception,
) : MementoUserAction()
