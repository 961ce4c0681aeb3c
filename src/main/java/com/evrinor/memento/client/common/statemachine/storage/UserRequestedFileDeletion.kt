/*
 * Serializable storage action that carries the file item the user asked to delete and whether the
 * deletion is permanent.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFileItem

import kotlinx.serialization.Serializable

@Serializable
data class UserRequestedFileDeletion(val fileItem: MementoFileItem, val permanentDelete: Boolean) :
    FileStorageAction()
