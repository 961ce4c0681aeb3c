/*
 * Describes a serializable Dropbox file location that reports its stored file and drive ids as a
 * MementoFileLocation and adds no export extension.
 */
package com.evrinor.memento.common.model.files

import kotlinx.serialization.Serializable

@Serializable
data class DropboxFileLocation(val driveId: String,
                                    val fileId: String,
                                    val path: String): MementoFileLocation() {
    /**
     * Returns fileId, not path, so this location is identified by its own file id.
     */
    override fun provideFileId(): String {
       return fileId
    }

    override fun provideDriveId(): String {
        return driveId
    }

    override fun additionalExportExtension(): String? {
        return null
    }

}
