/*
 * Acts as an in-memory pipe: writers append bytes to one Okio Buffer through a buffered sink, and
 * readers remove them through a buffered source over the same Buffer. A shared mutex guards each
 * sink or source access, and a byte counter holds writers back above a size cap. Readers either
 * drain batches until a declared total arrives or wait for an exact byte count.
 */
package com.evrinor.memento.common.util

import com.evrinor.utils.logging.LoggerFactory
import com.evrinor.utils.logging.simpleClassNameOrDefault
import java.util.concurrent.CancellationException
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import okio.Buffer
import okio.Sink
import okio.Source
import okio.buffer

class OkioTransferChannel : OkioTransferSink, OkioTransferSource, HasCoroutineScope {

    private val buffer = Buffer()
    /**
     * Both wrappers sit on the one Buffer, so bytes flushed by the sink become readable here.
     */
    private val source = (buffer as Source).buffer()
    private val sink = (buffer as Sink).buffer()
    private val job = SupervisorJob()
    override val mutex = Mutex()
    /**
     * Held by a writer only while it waits for room, so waiting writers queue one at a time.
     */
    private val sizeLockMutex = Mutex()

    /**
     * Bytes written but not yet read, raised by writers and lowered by readers while holding
     * mutex.
     */
    private val numberOfBytesAvailable = atomic(0uL)


    override suspend fun writeData(
        data: ByteArray,
    ) {
        sizeLockMutex.lock()
        // The check is strict and ignores the incoming size, so a write starting at exactly
        // 10,000,000 bytes proceeds and can push the count past the cap.
        while (numberOfBytesAvailable.value > MAX_BUFFER_SIZE) { // If we are above the max size, wait
            delay(500)
        }
        // Taking mutex before releasing sizeLockMutex stops the next waiting writer from writing
        // ahead of this one.
        mutex.lock()
        sizeLockMutex.unlock()
        sink.write(data)
        sink.flush()
        numberOfBytesAvailable.value += data.size.toULong()
        mutex.unlock()
    }

    override suspend fun writeData(
        data: ByteArray,
        offset: Int,
        size: Int,
    ) {
        sizeLockMutex.lock()
        while (numberOfBytesAvailable.value > MAX_BUFFER_SIZE) { // If we are above the max size, wait
            delay(500)
        }
        mutex.lock()
        sizeLockMutex.unlock()
        sink.write(data, offset, size)
        sink.flush()
        numberOfBytesAvailable.value += size.toULong()
        mutex.unlock()
    }

    override suspend fun handleBytesReceived(
        fileSize: ULong,
        byteArrayHandler: suspend (ByteArray) -> Unit,
    ) {
        val logger = LoggerFactory.createLogger(OkioTransferSource::class.simpleClassNameOrDefault("OkioBufferSource"))
        try {
            var receivedByteCount = 0uL
            // Only an exact match ends the loop: with fileSize 10, batches of 6 then 4 stop it,
            // while 6 then 5 reach 11 and throw below.
            while (receivedByteCount != fileSize) {
                mutex.lock()
                // Takes every byte currently buffered, possibly none, as one array.
                val fileData = source.readByteArray()
                numberOfBytesAvailable.value -= fileData.size.toULong()
                mutex.unlock()
                if (fileData.isNotEmpty()) {
                    receivedByteCount += fileData.size.toULong()
                    // The handler runs without the lock, so writers can continue while it handles
                    // the batch.
                    byteArrayHandler.invoke(fileData)
                }
                delay(500)
                if (receivedByteCount > fileSize) {
                    logger.error("Received more bytes than expected.")
                    throw RuntimeException("Received more bytes than expected. Received $receivedByteCount, expected $fileSize")
                }
            }
        } catch (e: Exception) {
            // EOF ends reading quietly; any other exception, including the overflow error, is
            // passed on to the caller.
            when (e) {
                is okio.EOFException -> {
                    /*
                    This happens when we reached EOF
                     */
                    logger.debug("EOF")
                }
                else -> throw e
            }
        }
    }

    override suspend fun blockingReadByteArray(numberOfBytes: ULong): ByteArray {
        var block = true
        while (block) {
            try {
                mutex.lock()
                if (numberOfBytes > Long.MAX_VALUE.toULong()) {
                    throw RuntimeException("Unsupported size")
                }
                // require throws EOFException until numberOfBytes are buffered; the catch then
                // drops the lock and retries after 100 ms.
                source.require(numberOfBytes.toLong())
                block = false
            } catch (e: okio.EOFException) {
                OkioTransferLogger.logger.debug("Waiting for more data. Requiring $numberOfBytes")
                // Release the lock so writers can add more data while we wait
                mutex.unlock()
                delay(100)
            }
        }
        // The lock from the successful pass is still held, so these bytes are the ones just
        // required.
        val fileData = source.readByteArray(numberOfBytes.toLong())
        numberOfBytesAvailable.value -= fileData.size.toULong()
        mutex.unlock()

        return fileData
    }

    /**
     * Each access builds a new scope, but all share job, so cancelTransfer reaches coroutines
     * started from any of them.
     */
    override val coroutineScope: CoroutineScope
        get() = CoroutineScope(Dispatchers.Unconfined + job)

    override fun cancelTransfer() {
        OkioTransferLogger.logger.warn("Transfer cancelled!")
        job.cancel(CancellationException("Cancel request received"))
    }

    companion object {
        val MAX_BUFFER_SIZE = 10_000_000uL
    }
}
