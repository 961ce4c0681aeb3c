/*
 * Serializable height, width and URL; width has no default, so input must normally supply it.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

@Serializable
data class MicrosoftLarge(
    val height: Int? = null,
    val url: String? = null,
    val width: Int?
)
