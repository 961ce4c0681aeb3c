/*
 * Writes each chunk of an updated file to a buffered output stream and flushes it, updating the
 * optional hash first. The counters and the last report time sit in Ref holders owned by the
 * caller, so they carry over between calls.
 */
package com.evrinor.memento.common.components

import com.evrinor.memento.common.model.StorageHashAlgorithm
import com.evrinor.memento.common.util.calculateThroughput
import java.io.BufferedOutputStream
import kotlin.jvm.internal.Ref
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

// Writes one chunk of an updated file, reporting progress and throughput at most every 2 seconds.
// The byte counters hold unsigned values in a LongRef.
internal class UpdateFileChunkHandler (
    private val lastReportAt: Ref.ObjectRef<Instant>,
    private val progress: (ULong) -> Unit,
    private val sentSoFar: Ref.LongRef,
    private val previousSentSoFar: Ref.LongRef,
    private val sourceHashAlgorithm: StorageHashAlgorithm?,
    private val bufferedInputStream: BufferedOutputStream,
) {
    /**
     * Progress and throughput use the count from before this chunk, so a report covers only bytes
     * already written.
     */
    suspend operator fun invoke(bytes: ByteArray) {
        val now = Clock.System.now()
        // The time must be strictly more than two seconds after the last report: with the last
        // report at 10.0 s, a call at 12.5 s reports and a call at 12.0 s does not.
        if (lastReportAt.element + 2.toDuration(DurationUnit.SECONDS) < now) {
            progress(sentSoFar.element.toULong())
            val throughputSinceLastEmit = calculateThroughput(previousSentSoFar.element.toULong(), sentSoFar.element.toULong(), now - lastReportAt.element)
            lastReportAt.element = now
            LocalStorageController.logger.debug(
                "UPDATE Throughput bytes $throughputSinceLastEmit, KiB ${throughputSinceLastEmit / 1024u}, MiB ${throughputSinceLastEmit / 1024u / 1024u}"
            )
            // Moves the baseline forward so the next throughput figure covers only the following
            // interval.
            previousSentSoFar.element = sentSoFar.element
        }
        sourceHashAlgorithm?.update(bytes.copyOf().asUByteArray())
        bufferedInputStream.write(bytes)
        bufferedInputStream.flush()
        sentSoFar.element += bytes.size.toLong()
    }
}
