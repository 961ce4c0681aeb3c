/*
 * Serializable lock details in which two properties read snake_case keys through SerialName.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The defaults let decoding succeed when any key is omitted.
 */
@Serializable
data class FileLockInfo(
    val created : String = "",
    @SerialName("is_lockholder")
    val isLockholder : Boolean = false,

    @SerialName("lockholder_name")
    val lockholderName : String = ""
)
