package com.evrinor.memento.common.util

/**
 * Contract for pushing bytes to a transfer destination; implementations inherit cancellation and
 * thread synchronization from the two parent interfaces.
 */
interface OkioTransferSink : CancelableTransfer, HasThreadSynchronization {
    /**
     * Will write to the channel
     * @param data - Array with data to write
     */
    suspend fun writeData(data: ByteArray)

    /**
     * Will write size bytes starting at offset into channel
     * @param data - Array with data to write
     * @param offset - index of the first byte to write
     * @param size - number of bytes to write
     */
    suspend fun writeData(data: ByteArray, offset: Int, size: Int)

}
