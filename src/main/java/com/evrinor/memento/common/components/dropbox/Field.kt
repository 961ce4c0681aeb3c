/*
 * Serializable name and value string pair; each property takes its default when absent from input.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.Serializable

@Serializable
    data class Field(
    val name : String  = "",
    val value : String = ""
    )
