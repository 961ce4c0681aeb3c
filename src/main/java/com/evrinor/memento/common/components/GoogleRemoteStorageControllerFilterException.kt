package com.evrinor.memento.common.components

/**
 * Delegates entirely to the shared filtering rule.
 */
private fun GoogleRemoteStorageController.filterException(it: Exception) =
    commonExceptionFiltering(it)
