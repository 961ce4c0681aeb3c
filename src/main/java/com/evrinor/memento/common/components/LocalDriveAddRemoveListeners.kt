package com.evrinor.memento.common.components

/**
 * Callbacks invoked with the set of local drives that were added or removed.
 */
data class LocalDriveAddRemoveListeners(
    val added: (Set<LocalDrive>) -> Unit,
    val removed: (Set<LocalDrive>) -> Unit
)
