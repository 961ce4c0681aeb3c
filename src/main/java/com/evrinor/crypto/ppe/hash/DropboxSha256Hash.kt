/*
 * Computes a chunked SHA-256 content hash. Input is cut into 4 MiB blocks, each block is hashed
 * with Sha256Hash, and those digests are concatenated in order into state. finalize returns the
 * SHA-256 of that concatenation. update may be called any number of times with any size; bytes
 * that do not yet fill a block wait in buffer, and lastPosition counts them. finalize must be
 * called exactly once, after which both methods throw.
 */
package com.evrinor.crypto.ppe.hash

import com.evrinor.utils.conversion.chunkToUbyteArrays

class DropboxSha256Hash {
    companion object {
        const val BUFFER_SIZE: Int = 1024 * 1024 * 4

        fun hash(data: UByteArray): UByteArray {
            val sha256Hash = DropboxSha256Hash()
            sha256Hash.update(data)
            return sha256Hash.finalize()
        }
    }
    private var state: UByteArray = ubyteArrayOf()
    private var buffer: UByteArray = UByteArray(BUFFER_SIZE)
    private var lastPosition: Int = 0
    private var isFinalized: Boolean = false

    fun update(data: UByteArray) {
        if (isFinalized) {
            throw RuntimeException("Already finalized")
        }
        val availableBytes = data.size + lastPosition
        // Because this is >=, input that exactly fills a block is hashed at once. It also means
        // the else branch never writes past the buffer's end.
        if (availableBytes >= BUFFER_SIZE) {
            //copy existing data to the current data array
            val currentDataArray = buffer.sliceArray(0 until lastPosition) + data
            lastPosition = 0
            // For example, 3 MiB buffered plus 2 MiB new gives 5 MiB available, so one block is
            // hashed and 1 MiB is carried back into the buffer.
            val numberOfHashes = availableBytes / BUFFER_SIZE
            val chunkList = currentDataArray.chunkToUbyteArrays(BUFFER_SIZE)
            val contentToHash = chunkList
                    .slice(0 until numberOfHashes)
                    .fold(ubyteArrayOf()){
                        acc, elem ->
                        acc + Sha256Hash.hashUByteArray(elem).data
                    }
            state += contentToHash

            //Fill the buffer with the left over data
            if (chunkList.size != numberOfHashes) {
                val lastChunk = chunkList.last()
                for(index in 0 until lastChunk.size) {
                    buffer[index] = lastChunk[index]
                }
                lastPosition = lastChunk.size
            }
        }
        else {
            //copy new data to the buffer with offset
            for (index in lastPosition until lastPosition + data.size) {
                buffer[index] = data[index - lastPosition]
            }
            lastPosition += data.size
        }
    }

    fun finalize(): UByteArray {
        if (isFinalized) {
            throw RuntimeException("Already finalized")
        }
        isFinalized = true

        // A partial final block is hashed only if it holds bytes; with no input at all, the result
        // is the SHA-256 of an empty state.
        if(lastPosition != 0) {
            val contentToHash = buffer.sliceArray(0 until lastPosition)
            val hash = Sha256Hash.hashUByteArray(contentToHash)
            state += hash.data
        }

        val finalHash = Sha256Hash.hashUByteArray(state).data


        return finalHash
    }


}
