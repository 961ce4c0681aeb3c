/*
 * Holds one drive item decoded from a Microsoft Graph JSON response, with each nested object
 * mapped to its own serializable type.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property is nullable and defaults to null, so a response missing any field still decodes.
 * The download URL key begins with "@", which no Kotlin property name can, so SerialName maps it.
 */
@Serializable
data class MicrosoftFileItem(
    val cTag: String? = null,
    val createdBy: MicrosoftCreatedBy? = null,
    val createdDateTime: String? = null,
    val eTag: String? = null,
    val file: MicrosoftFileFacet? = null,
    val fileSystemInfo: MicrosoftFileSystemInfo? = null,
    val folder: MicrosoftFolderFacet? = null,
    val id: String? = null,
    val lastModifiedBy: MicrosoftLastModifiedBy? = null,
    val lastModifiedDateTime: String? = null,
    @SerialName("@microsoft.graph.downloadUrl")
    val microsoftGraphDownloadUrl: String? = null,
    val name: String? = null,
    val parentReference: MicrosoftParentReference? = null,
    val reactions: MicrosoftReactions? = null,
    val size: Long? = null,
    val shared: MicrosoftShared? = null,
    val specialFolder: MicrosoftSpecialFolder? = null,
    val webUrl: String? = null,
    val onClickTelemetryUrl: MicrosoftSearchResult? = null,
    val remoteItem: MicrosoftRemoteItem? = null,
)
