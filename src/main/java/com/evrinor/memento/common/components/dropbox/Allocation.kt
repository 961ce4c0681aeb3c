/*
 * Serializable Dropbox allocation whose allocated amount and ".tag" kind take their defaults when
 * missing from input.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Allocation(
    val allocated: Long = 0,
    @SerialName(".tag") val tag : String = ""
)
