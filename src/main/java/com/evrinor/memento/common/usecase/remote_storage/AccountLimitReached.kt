/*
 * Serializable exception that carries an unsigned limit; its message is localized from that limit,
 * and it has a private constructor.
 */
package com.evrinor.memento.common.usecase.remote_storage

import com.evrinor.memento.common.localization.MementoStrings

import kotlinx.serialization.Serializable

@Serializable
class AccountLimitReached private constructor(val limit: UInt) : ManageRemoteStorageCredentialsUseCaseException(MementoStrings.mementoAddRemoteStorageStrings.accountLimitReached(limit))
