/*
 * Serializable location of a file on a local drive; it reports its path, not fileId, as the file
 * id and gives no extra export extension.
 */
package com.evrinor.memento.common.model.files

import kotlinx.serialization.Serializable

@Serializable
data class LocalDriveFileLocation(
    val driveId: String,
    val fileId: String,
    val path: String
) : MementoFileLocation() {
    override fun provideFileId(): String = path
    override fun provideDriveId(): String = driveId

    override fun additionalExportExtension(): String? {
        return null
    }

}
