/*
 * Writes the transfer step and byte count to the sub-machine's logger at debug level.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.FileTransferStep

internal fun UserFileStorageSubMachine.logDownloadProgress(step: FileTransferStep, progress: ULong) {
    logger.debug("Download progress $step $progress")
}
