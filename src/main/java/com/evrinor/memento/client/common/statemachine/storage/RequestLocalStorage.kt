/*
 * Requests adding a local drive as storage.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.components.LocalDrive
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType

/**
 * localProvider defaults to LOCAL, so callers usually pass only the drive.
 */
data class RequestLocalStorage(val drive: LocalDrive, val localProvider: SupportedStorageProviderType = SupportedStorageProviderType.LOCAL) : AddStorageAction()
