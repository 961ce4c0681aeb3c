/*
 * Serializable wrapper around one nullable name, which callers must always pass since it has no
 * default.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

@Serializable
data class MicrosoftSpecialFolder(
    val name: String?
)
