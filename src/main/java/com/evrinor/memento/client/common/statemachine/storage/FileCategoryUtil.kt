package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFileItem

object FileCategoryUtil {
    /**
     * Membership is decided only by the name's extension; an empty set always returns false.
     */
    fun fileIsInCategory(categories: Set<FileCategory>, item: MementoFileItem): Boolean {
        return item.getFileCategory() in categories
    }

    /**
     * Every entry must start with a dot and be lowercase, because lookups compare against a
     * dotted, lowercased suffix; an entry like "mp3" or ".MP3" would never match.
     */
    val audioFileExtensions = listOf(
        ".mp3",
        ".ogg",
        ".aac",
        ".flac",
        ".m4a",
        ".wma",
        ".wav"
    )

    val imageFileExtensions = listOf(
        ".avif", // (AV1-coded Image File Format)
        ".gif", // (Graphics Interchange Format),
        ".jpg", // (Joint Photographic Experts Group),
        ".jpeg", // (same as JPG),
        ".jfif", // (JPEG File Interchange Format),
        ".pjpeg", // (Progressive JPEG file),
        ".pjp", // (same as PJPEG),
        ".png", // (Portable Network Graphics),
        ".svg", // (Scalable Vector Graphics),
        ".webp", // (an image file with lossless or lossy compression that supports transparency.),
        ".bmp",
        ".tiff",
        ".tif",
        ".psd",
        ".raw",
        ".ai"
    )

    /**
     * Video is checked before image, document and spreadsheet, so a shared extension added here
     * would shadow those lists.
     */
    val videoFileExtensions = listOf(
        ".mts", // M2TS (MPEG-2 TS)
        ".avi", // Audio Video Interleave,
        ".mkv", // Matroska Multimedia Container,
        ".mp4", // MPEG-4 Video File,
        ".vob", // Video Object,
        ".m4p", // MPEG-4 Protected Video File,
        ".m4v", // MPEG-4 Video File,
        ".mpg", // MPEG Video File,
        ".mpeg", // MPEG Video File,
        ".ts", // MPEG Transport Stream,
        ".webm", // WebM Open Media Video File,
        ".m2ts", // M2TS (MPEG-2 TS)
        ".mov", // QuickTime File Format,
        ".wmv", // Windows Media Video File,
        ".rm", // RealMedia Streaming Media,
        ".rmvb", // RealMedia Variable Bitrate File,
        ".3gp", // 3rd Gen Partnership Project Multimedia File,
        ".3g2" // 3rd Gen Partnership Project 2 Multimedia File
    )

    /**
     * PDF is matched separately after these lists, so adding ".pdf" here would turn PDFs into
     * DOCUMENT.
     */
    val documentFileExtensions = listOf(
        ".doc",
        ".docx",
        ".log",
        ".odt", // (OpenOffice Text document format)
        ".pages", // (Pages document format by Apple)
        ".rtf", // (Rich Text Format)
        ".tex", // an open-source document preparation system that's commonly used for the communication and publication of scientific documents).
        ".txt", // (Plain Text File)
        ".wpd" // (WordPerfect Document format)
    )

    val spreadsheetFileExtensions = listOf(
        ".xls", // (Excel spreadsheet format by Microsoft)
        ".xlsx", // (updated format by Microsoft Excel)
        ".numbers", // (Numbers spreadsheet file by Apple)
        ".ods", // (Opendocument Spreadsheet format)
        ".xlr" // (internal Works Spreadsheet document)
    )
}
