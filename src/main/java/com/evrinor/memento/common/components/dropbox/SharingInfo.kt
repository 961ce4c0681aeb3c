/*
 * Holds sharing details decoded from snake_case JSON keys by kotlinx.serialization; any key that
 * is absent takes its declared default.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing key decodes as null for the three nullable fields, but as an empty string or false for
 * the other two, so absence there looks like an explicit value.
 */
@Serializable
data class SharingInfo(  @SerialName("modified_by")
                         val modifiedBy: String? = null,
                         @SerialName("no_access")
                         val noAccess: Boolean? = null,
                         @SerialName("parent_shared_folder_id")
                         val parentSharedFolderId: String = "",
                         @SerialName("read_only")
                         val readOnly: Boolean = false,
                         @SerialName("traverse_only")
                         val traverseOnly: Boolean? = null
)
