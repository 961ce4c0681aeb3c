package com.evrinor.memento.common.model.files

/**
 * Items shared with the user that sit in none of the user's own folders.
 */
data class MementoSharedRoot(
    val children: List<MementoFileItem>
)
