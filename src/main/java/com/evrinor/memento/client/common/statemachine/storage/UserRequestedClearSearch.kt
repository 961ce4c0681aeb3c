/*
 * Stateless serializable FileStorageAction: a data object, so one shared instance exists.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data object UserRequestedClearSearch : FileStorageAction()
