/*
 * Defines a serializable file-storage action that carries the file item chosen from search results
 * for display.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFileItem
import kotlinx.serialization.Serializable

@Serializable
data class UserRequestedShowSearchResult(val searchResultToShow: MementoFileItem) : FileStorageAction()
