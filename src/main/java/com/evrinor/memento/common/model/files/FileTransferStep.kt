/*
 * Enumerates three file transfer stages: getting a download stream, downloading and uploading.
 */
package com.evrinor.memento.common.model.files

enum class FileTransferStep {
    GETTING_DOWNLOAD_STREAM,
    DOWNLOADING,
    UPLOADING;
}
