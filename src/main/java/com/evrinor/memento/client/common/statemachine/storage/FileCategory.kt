/*
 * Sorts a file item into a display category by the text after the last dot in its name, lowercased
 * and checked against FileCategoryUtil extension sets. Each category shows a localized label from
 * MementoStrings.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.model.files.MementoFileItem

enum class FileCategory(private val niceName: String) {
    AUDIO(MementoStrings.mementoSearchStrings.audio),
    VIDEO(MementoStrings.mementoSearchStrings.video),
    IMAGE(MementoStrings.mementoSearchStrings.image),
    DOCUMENT(MementoStrings.mementoSearchStrings.document),
    SPREADSHEET(MementoStrings.mementoSearchStrings.spreadsheet),
    PDF(MementoStrings.mementoSearchStrings.pdf),
    OTHER(MementoStrings.mementoSearchStrings.other);

    fun description() = niceName
}

fun MementoFileItem.getFileCategory(): FileCategory {
    val index = name.lastIndexOf(".")
    return if (index > -1) {
        // The substring keeps the dot, so "Song.MP3" gives ".mp3", the same dotted form compared
        // with ".pdf" below.
        val extension = name.substring(index).lowercase()
        // Checks run in order, so an extension found in several sets gets the first match, and PDF
        // is tested only after all five sets.
        when {
            FileCategoryUtil.audioFileExtensions.contains(extension) -> FileCategory.AUDIO
            FileCategoryUtil.videoFileExtensions.contains(extension) -> FileCategory.VIDEO
            FileCategoryUtil.imageFileExtensions.contains(extension) -> FileCategory.IMAGE
            FileCategoryUtil.documentFileExtensions.contains(extension) -> FileCategory.DOCUMENT
            FileCategoryUtil.spreadsheetFileExtensions.contains(extension) -> FileCategory.SPREADSHEET
            extension == ".pdf" -> FileCategory.PDF
            else -> FileCategory.OTHER
        }
    } else {
        FileCategory.OTHER
    }

}
