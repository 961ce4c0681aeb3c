/*
 * Serializable wrapper for one nullable comment count, declared without a default value.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

@Serializable
data class MicrosoftReactions(
    val commentCount: Int?
)
