/*
 * Serializable file location that holds a drive ID, a file ID and a path. It answers the base
 * class's ID lookups with the stored IDs and returns null for the extra export extension.
 */
package com.evrinor.memento.common.model.files

import kotlinx.serialization.Serializable

@Serializable
data class OneDriveFileLocation(
    val driveId: String,
    val fileId: String,
    val path: String
): MementoFileLocation() {
    override fun provideFileId(): String = fileId
    override fun provideDriveId(): String = driveId
    override fun additionalExportExtension(): String? {
        return null
    }
}
