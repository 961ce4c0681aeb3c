/*
 * Holds one file's metadata as a kotlinx.serialization data class. Nested values use the other
 * Google types from this package. Every property is nullable and defaults to null, so a payload
 * carrying only some fields still decodes. Timestamps, checksums, quotaBytesUsed and version are
 * kept as raw strings, while size is a Long.
 */
package com.evrinor.memento.common.components.google

import kotlinx.serialization.Serializable

/**
 * Because every constructor parameter has a default, the generated serializer treats each property
 * as optional: a missing key leaves it null rather than failing decoding. When encoding,
 * properties still at their default are left out unless the format is configured to encode
 * defaults.
 */
@Serializable
data class GoogleDriveFile(
    val capabilities: GoogleDriveCapabilities? = null,
    val copyRequiresWriterPermission: Boolean? = null,
    val createdTime: String? = null,
    val description: String? = null,
    val explicitlyTrashed: Boolean? = null,
    val exportLinks: Map<String, String>? = null,
    val fileExtension: String? = null,
    val fullFileExtension: String? = null,
    val hasThumbnail: Boolean? = null,
    val headRevisionId: String? = null,
    val iconLink: String? = null,
    val id: String? = null,
    val isAppAuthorized: Boolean? = null,
    val kind: String? = null,
    val lastModifyingUser: GoogleDriveLastModifyingUser? = null,
    val linkShareMetadata: GoogleDriveLinkShareMetadata? = null,
    val md5Checksum: String? = null,
    val mimeType: String? = null,
    val modifiedByMe: Boolean? = null,
    val modifiedByMeTime: String? = null,
    val modifiedTime: String? = null,
    val name: String? = null,
    val originalFilename: String? = null,
    val ownedByMe: Boolean? = null,
    val owners: List<GoogleUser>? = null,
    val sharingUser: GoogleUser? = null,
    val parents: List<String>? = null,
    val permissionIds: List<String>? = null,
    val permissions: List<GoogleDrivePermission>? = null,
    val quotaBytesUsed: String? = null,
    val sha1Checksum: String? = null,
    val sha256Checksum: String? = null,
    val shared: Boolean? = null,
    val size: Long? = null,
    val spaces: List<String>? = null,
    val starred: Boolean? = null,
    val thumbnailVersion: String? = null,
    val trashed: Boolean? = null,
    val version: String? = null,
    val viewedByMe: Boolean? = null,
    val viewedByMeTime: String? = null,
    val viewersCanCopyContent: Boolean? = null,
    val webContentLink: String? = null,
    val webViewLink: String? = null,
    val writersCanShare: Boolean? = null
)
