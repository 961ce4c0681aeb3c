/*
 * Serializable sealed base for file locations, whose equality, hashing and text form depend only
 * on the drive id and file id that subtypes supply.
 */
package com.evrinor.memento.common.model.files

import kotlinx.serialization.Serializable

@Serializable
sealed class MementoFileLocation {
    abstract fun provideFileId(): String
    abstract fun provideDriveId(): String
    abstract fun additionalExportExtension(): String?

    override fun toString(): String {
        return provideDriveId() + "/" + provideFileId()
    }

    /**
     * The export extension is ignored, so locations of different subtypes can be equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is MementoFileLocation) {
            provideFileId() == other.provideFileId() && provideDriveId() == other.provideDriveId()
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return toString().hashCode()
    }
}
