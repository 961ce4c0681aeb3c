/*
 * Carries a folder's child count and view settings as serializable data.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both properties default to null, so JSON lacking either key still decodes.
 */
@Serializable
data class MicrosoftFolderFacet(
    @SerialName("childCount")
    val childCount: Int? = null,
    @SerialName("view")
    val view: MicrosoftView? = null
)
