/*
 * Holds search settings serialized with snake_case keys; each field defaults to an empty string,
 * false or zero when its key is missing from the input.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only path keeps its property name as its serialized key.
 */
@Serializable
data class SearchOptions(
    @SerialName(value = "account_id")
    val accountId: String = "",
    @SerialName(value = "file_extensions")
    val fileExtensions: String = "",
    @SerialName(value = "file_status")
    val fileStatus: String = "",
    @SerialName(value = "filename_only")
    val filenameOnly: Boolean = false,
    @SerialName(value = "max_results")
    val maxResults: Int = 0,

    val path: String = ""
)
