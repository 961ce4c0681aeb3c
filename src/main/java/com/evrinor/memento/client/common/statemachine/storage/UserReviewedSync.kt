/*
 * Serializable singleton manage-storage action with no payload, so every use shares one instance.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
object UserReviewedSync : ManageStorageAction()
