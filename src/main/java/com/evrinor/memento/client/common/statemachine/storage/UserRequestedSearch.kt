package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.Serializable

/**
 * Search action bundling the term, its filters and a coroutine scope.
 */
@Serializable
data class UserRequestedSearch(
    val searchTerm: String,
    val filters: MementoSearchFilters,
    val coroutineScope: CoroutineScope
) : FileStorageAction()
