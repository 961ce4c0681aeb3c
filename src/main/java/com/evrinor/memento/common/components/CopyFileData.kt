/*
 * Streams a file's bytes through a caller-supplied buffer into a transfer channel and counts the
 * bytes read. No more than once every two seconds it reports the running total as a DOWNLOADING
 * progress step and logs throughput.
 */
package com.evrinor.memento.common.components

import com.evrinor.memento.common.model.files.FileTransferStep
import com.evrinor.memento.common.util.OkioTransferChannel
import com.evrinor.memento.common.util.calculateThroughput
import java.io.FileInputStream
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * The buffer must be non-empty. With length 0, each read returns 0, so the loop keeps waiting
 * DEFAULT_TIMEOUT without ever ending.
 */
internal suspend fun LocalStorageController.copyFileData(
    inputStream: FileInputStream,
    buffer: ByteArray,
    transfer: OkioTransferChannel,
    progress: (FileTransferStep, ULong) -> Unit
) {
    inputStream.buffered().use { inputStream ->
        var size: Int
        var readSoFar: ULong = 0u
        // Starting at DISTANT_PAST makes the first pass always report progress.
        var readSoFarTimestamp = Instant.DISTANT_PAST
        var previousReadSoFar: ULong = readSoFar

        do {
            // read returns -1 at end of stream. That pass still runs the time check and then ends
            // the loop.
            size = inputStream.read(buffer)
            if (size == 0) {
                delay(LocalStorageController.DEFAULT_TIMEOUT)
            }
            if (size > 0) {
                transfer.writeData(buffer, 0, size)
            }
            // End of stream (-1) must not be counted as read bytes
            if (size != -1) {
                readSoFar += size.toULong()
            }
            val now = Clock.System.now()
            // For example, if the last report was at 10:00:00, a read at 10:00:02.5 reports again,
            // but one at 10:00:01.9 does not.
            if (readSoFarTimestamp + 2.seconds < now) {
                LocalStorageController.logger.debug("Download update $now")
                readSoFarTimestamp = now
                progress(FileTransferStep.DOWNLOADING, readSoFar)
                val throughput = calculateThroughput(previousReadSoFar, readSoFar, now - readSoFarTimestamp)
                LocalStorageController.logger.debug("DOWNLOAD Throughput bytes ${throughput.toULong()}, KiB ${throughput.toULong()/1024u}, MiB ${throughput.toULong()/(1024u * 1024u)}")
                previousReadSoFar = readSoFar
            }
        } while (size >= 0)
    }
}
