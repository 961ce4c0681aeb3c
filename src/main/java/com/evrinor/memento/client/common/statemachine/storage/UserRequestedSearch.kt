package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Search action bundling the term, its filters and the coroutine scope the searches run in (the
 * submachine's own when none is given). The scope is not serialized.
 */
@Serializable
data class UserRequestedSearch(
    val searchTerm: String,
    val filters: MementoSearchFilters,
    @Transient
    val coroutineScope: CoroutineScope? = null
) : FileStorageAction()
