package com.evrinor.memento.common.model.files

/**
 * Where a search hit was found: its own location and the location of its parent folder.
 */
data class MementoSearchResult(
    val resultLocation: MementoFileLocation,
    val parentLocation: MementoFileLocation
)
