package com.evrinor.memento.common.model.files

import kotlinx.serialization.Serializable

/**
 * Serializable so a location can be stored and restored; driveId, fileId and path all persist even
 * though only path is returned as the file id.
 */
@Serializable
data class AndroidDriveFileLocation(val driveId: String,
                                    val fileId: String,
                                    val path: String): MementoFileLocation() {
    // The path, not fileId, serves as the file id for this location
    override fun provideFileId(): String {
       return path
    }

    override fun provideDriveId(): String {
        return driveId
    }

    override fun additionalExportExtension(): String? {
        return null
    }

}
