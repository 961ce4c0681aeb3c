/*
 * Serializable record of height, width and url; height and url default to null, while every
 * constructor call must pass width.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

@Serializable
data class MicrosoftMedium(
    val height: Int? = null,
    val url: String? = null,
    val width: Int?
)
