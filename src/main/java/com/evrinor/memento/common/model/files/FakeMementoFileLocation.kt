/*
 * Serializable file location that reports its path as the file id and its controller id as the
 * drive id, and gives no additional export extension.
 */
package com.evrinor.memento.common.model.files

import kotlinx.serialization.Serializable

@Serializable
data class FakeMementoFileLocation(val filePath: String, val controllerId: String, val copyId: UInt = 0u) : MementoFileLocation() {
    override fun provideFileId(): String {
        return filePath
    }

    override fun provideDriveId(): String {
        return controllerId
    }

    override fun additionalExportExtension(): String? {
        return null
    }
}
