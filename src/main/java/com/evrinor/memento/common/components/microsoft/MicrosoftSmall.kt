/*
 * Serializable data holder for nullable height, url and width; width has no default, so callers
 * must pass it.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

@Serializable
data class MicrosoftSmall(
    val height: Int? = null,
    val url: String? = null,
    val width: Int?
)
