package com.evrinor.memento.common.util

/**
 * Contract for pulling bytes from a transfer origin. A read may return fewer bytes than requested
 * near end of file, so callers must check the returned array's size.
 */
interface OkioTransferSource : CancelableTransfer, HasThreadSynchronization {
    /**
     * Reads data until there are numberOfBytes bytes read or less if there are less bytes until the end of file
     * @param numberOfBytes number of bytes to read or less if there are less bytes until the end of file
     */
    suspend fun blockingReadByteArray(numberOfBytes: ULong): ByteArray

    /**
     * Keeps polling for incoming data until `fileSize` bytes have been read from source
     * @param fileSize Expected total number of bytes to read
     * @param byteArrayHandler lambda that will be invoked for every chunk of incoming data
     */
    suspend fun handleBytesReceived(fileSize: ULong, byteArrayHandler: suspend (byteArray: ByteArray) -> Unit)
}
