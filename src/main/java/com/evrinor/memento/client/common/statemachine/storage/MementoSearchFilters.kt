/*
 * Serializable search filters; every field has a default, so MementoSearchFilters() gives empty
 * sets and a year range of two nulls.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class MementoSearchFilters(
    val selectedStorageIds: Set<String> = setOf(),
    val yearRange: Pair<Int?, Int?> = Pair(null, null),
    val fileCategories: Set<FileCategory> = setOf()
)
