/*
 * Describes where a Google Drive file lives and how to export it. The file id and MIME type choose
 * an export file extension and a download link from the file's export-link map, which is keyed by
 * target MIME type. exportExtension and exportLink branch on the same MIME types.
 * additionalExportExtension wraps exportExtension so that unsupported types yield null instead of
 * an exception.
 */
package com.evrinor.memento.common.model.files

import kotlinx.serialization.Serializable

@Serializable
data class GoogleDriveFileLocation(val fileId: String,
                                   val mimeType: String,
                                   val fileIsGoogleAppFile: Boolean = false,
                                   val fileExportLinks: Map<String, String>? = null): MementoFileLocation() {
    override fun provideFileId(): String {
        return fileId
    }

    override fun provideDriveId(): String {
        return ""
    }


    val exportExtension: String
        get() {
            val exportExtension = when (mimeType) {
                "application/vnd.google-apps.document" -> "docx"
                "application/vnd.google-apps.spreadsheet" -> "xlsx"
                "application/vnd.google-apps.drawing" -> "png"
                "application/vnd.google-apps.presentation" -> "pptx"
                "" -> {
                    // With an empty MIME type, the first export-link key decides the extension,
                    // and a null or empty map throws.
                    when (val firstExportType = fileExportLinks?.keys?.firstOrNull() ?: throw RuntimeException("No file export links and google apps file")) {
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> "docx"
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> "xlsx"
                        "image/png" -> "png"
                        "application/vnd.openxmlformats-officedocument.presentationml.presentation" -> "pptx"
                        else -> throw RuntimeException("export type not supported $firstExportType")
                    }
                }
                else -> {
                    // Any other MIME type, including ordinary non-Google files, throws here.
                    throw RuntimeException("mimeType not supported $mimeType")
                }
            }
            return exportExtension
        }

    val exportLink: String
        get() {
            val exportLink = when (mimeType) {
                "application/vnd.google-apps.spreadsheet" -> {
                    // The !! throws NullPointerException when the map is null or lacks the
                    // matching export type, for example a spreadsheet with no xlsx link.
                    fileExportLinks?.get("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")!!
                }
                "application/vnd.google-apps.presentation" -> {
                    fileExportLinks?.get("application/vnd.openxmlformats-officedocument.presentationml.presentation")!!
                }
                "" -> {
                    // Takes the first value, which pairs with the first key that exportExtension
                    // reads, since a map's keys and values iterate in the same order.
                    fileExportLinks?.values?.firstOrNull() ?: throw RuntimeException("No file export links and google apps file")
                }
                "application/vnd.google-apps.drawing" -> {
                    fileExportLinks?.get("image/png")!!
                }
                "application/vnd.google-apps.document" -> {
                    fileExportLinks?.get("application/vnd.openxmlformats-officedocument.wordprocessingml.document")!!
                }
                else -> {
                    throw RuntimeException("mimeType not supported $mimeType")
                }
            }
            return exportLink
        }

    /**
     * Swallows any exception from exportExtension, so callers get null for unsupported or
     * undeterminable types.
     */
    override fun additionalExportExtension(): String? {
        return try {
            exportExtension
        } catch (e: Exception) {
            null
        }
    }


}
