/*
 * Serializable holder of optional search results and an optional failure reason, each defaulting
 * to null.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFileItem
import kotlinx.serialization.Serializable

@Serializable
data class SearchResultsOrFailure(val searchResults: List<MementoFileItem>? = null, val failureReason: String? = null)
