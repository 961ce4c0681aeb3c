/*
 * Holds one shared item decoded from JSON with kotlinx.serialization, including nested parent and
 * remote references.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MicrosoftSharedItem(
    val cTag: String? = null,
    val createdDateTime: String? = null,
    val eTag: String? = null,
    val id: String? = null,
    val lastModifiedDateTime: String? = null,
    val name: String? = null,
    @SerialName("@odata.type")
    val odataType: String? = null,
    val webUrl: String? = null,
    val parentReference: MicrosoftParentReference? = null,
    val remoteItem: MicrosoftRemoteItem? = null,

)
