package com.evrinor.memento.common.components

import com.evrinor.common.util.fixedClone
import com.evrinor.common.util.retryBlock
import com.evrinor.memento.common.components.google.GoogleDriveFile
import com.evrinor.memento.common.model.DestinationAndCalculatedHashesNotMatchingException
import com.evrinor.memento.common.model.FileHashAndAlgorithm
import com.evrinor.memento.common.model.GoogleHashAlgorithm
import com.evrinor.memento.common.model.GoogleStorageHashAlgorithmFactory
import com.evrinor.memento.common.model.MementoFileHash
import com.evrinor.memento.common.model.SourceAndCalculatedHashesNotMatchingException
import com.evrinor.memento.common.model.files.GoogleDriveFileLocation
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.util.OkioTransferSource
import com.evrinor.memento.common.util.calculateThroughput
import com.evrinor.utils.logging.Logger
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLBuilder
import io.ktor.http.path
import java.io.EOFException
import kotlin.time.Duration.Companion.seconds
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

// Holds the routine that uploads a file, or replaces an existing one, by sending it in chunks
// and then checking its hashes.
// Members declared elsewhere in the class and used here:
//   fun getStorageId(): String
//   private fun assertIsGoogleFileItem(fileItem: MementoFileItem)
//   suspend fun getFile(parentFolder: MementoFolder, fileName: String): MementoFile
//   suspend fun delete(fileItem: MementoFileItem, permanentDelete: Boolean)
class GoogleRemoteStorageController : RemoteStorageController {

    companion object {
        /*
        Fixed chunk size of 20 multiples of 256 KiB (5 MiB)
         */
        val CHUNK_SIZE: ULong = 262144UL * 20UL
    }

    private lateinit var storageId: String

    internal lateinit var logger: Logger

    internal lateinit var startedUploadsMap: MutableMap<MementoFileBeingCreated, MementoFileUploadStatus>

    private lateinit var preparedUrlBuilder: URLBuilder


    private suspend fun uploadOrUpdate(
        parent: MementoFolder? = null,
        name: String,
        source: OkioTransferSource,
        fileSize: ULong,
        progress: suspend (ULong) -> Unit,
        expectedSourceHashAndAlgorithm: FileHashAndAlgorithm?,
        uploadSession: GoogleUploadSession // Prepared session
    ): MementoFile {
        logger.debug("Upload/Update $name, size $fileSize")
        // A resumable session cannot take zero bytes, so empty files go through createEmptyFile
        // instead.
        if (fileSize == 0UL) {
            // Handled by empty file in Google
            throw RuntimeException("Empty file cannot be uploaded use createEmptyFile method of google remote storage")
        }
        // The size must fit a signed Long, which the ranges in the chunk requests appear to need.
        if (fileSize > Long.MAX_VALUE.toULong()) {
            throw RuntimeException("Unsupported size")
        }

        parent?.let {
            assertIsGoogleFileItem(fileItem = it)
        }


        val fileBeingCreated = MementoFileBeingCreated(name = name, parent = parent)
        // Key is name plus parent: a second upload to the same target while one is running is
        // refused; a finished or stopped entry is overwritten.
        val existingUploadWithSameParameters = startedUploadsMap[fileBeingCreated]
        if (existingUploadWithSameParameters != null && existingUploadWithSameParameters.currentlyRunning) {
            throw AccountCommunicatorExceptions.UploadAlreadyRunning()
        } else {
            startedUploadsMap[fileBeingCreated] = MementoFileUploadStatus(
                uploadedBytes = 0UL,
                totalBytes = fileSize,
                currentlyRunning = true,
                uploadSession = uploadSession
            )
        }

        val uploadReadyUrl = preparedUrlBuilder.fixedClone().apply {
            path("upload/drive/v3/files")
            parameters.append("upload_id", uploadSession.sessionId)
            parameters.append("uploadType", "resumable")
            parameters.append("fields", "*")
        }

        var uploadedAlready = 0UL
        var lastReportAt = Instant.DISTANT_PAST
        var previousSentSoFar = 0UL

        // Parallel computation of hash to ensure data in storage is what user wanted (if an expected source hash exists)
        val ourHashAlgorithm = GoogleHashAlgorithm()
        // Present only when an expected source hash is given; it hashes with the same algorithm
        // the caller used, so the two can be compared.
        val destinationHashAlgorithm = expectedSourceHashAndAlgorithm?.storageHashAlgorithmFactory?.provideAlgorithm()

        val result: GoogleDriveFile
        while (true) {
            // A correct upload leaves through Created or OK on the last chunk; reaching the end of
            // the data with only 308 answers means the server never confirmed completion.
            if (uploadedAlready >= fileSize) {
                throw RuntimeException("Sending failed, out of while loop")
            }

            val currentTime: Instant = Clock.System.now()
            // Progress and throughput are reported at most once every two seconds; the first pass
            // always reports, since lastReportAt starts at the distant past.
            if (lastReportAt.plus(2.seconds) < currentTime) {
                progress(uploadedAlready)
                val bytesPerTime = calculateThroughput(previousSentSoFar, uploadedAlready, currentTime - lastReportAt)
                logger.debug(
                    "UPLOAD Throughput bytes $bytesPerTime, KiB ${bytesPerTime / 1024UL}, MiB ${bytesPerTime / (1024UL * 1024UL)}"
                )
                previousSentSoFar = uploadedAlready
                lastReportAt = currentTime
            }
            val remainingBytes = fileSize - uploadedAlready
            // 256 KiB multiples are what resumable chunks must be, except the last. Example: a 12
            // MiB file goes as 5 MiB, 5 MiB, then 2 MiB.
            val bytesToBeSend = minOf(CHUNK_SIZE, remainingBytes)
            val preparedChunkBuffer = try {
                // The caller has declared fileSize bytes available, so running out early means the
                // source is shorter than promised.
                val receivedArray = source.blockingReadByteArray(bytesToBeSend)
                logger.debug("Received array size ${receivedArray.size}")
                receivedArray
            } catch (e: EOFException) {
                logger.error("Couldn't read bytes after they were declared available")
                throw e
            }

            // Both hashes are fed from a copy of the chunk before it is sent, so retries of the
            // same chunk never hash it twice.
            val ubyteArray = preparedChunkBuffer.copyOf().asUByteArray()
            destinationHashAlgorithm?.update(ubyteArray)
            ourHashAlgorithm.update(ubyteArray)

            // Each chunk is tried again up to twice with the same offset and bytes before
            // onChunkFailure runs.
            val response: HttpResponse = retryBlock(
                retriableBlock = { uploadChunk(uploadReadyUrl, uploadedAlready, bytesToBeSend, fileSize, preparedChunkBuffer) },
                onRetry = {
                    onChunkRetry()
                },
                onFailure = {
                    onChunkFailure(name, parent)
                },
                retries = 2
            )
            when (response.status) {
                HttpStatusCode(308, "Resume Incomplete") -> {
                    // Advances by a full CHUNK_SIZE, not bytesToBeSend; only the last chunk can be
                    // shorter, and the server answers that one with Created or OK, so the counter
                    // stays in step with the stream.
                    uploadedAlready += CHUNK_SIZE
                    // report for gui
                    progress(uploadedAlready)
                    // Stores the offset reached so the session can be followed and resumed from
                    // outside this call.
                    startedUploadsMap[fileBeingCreated] = MementoFileUploadStatus(
                        uploadedBytes = uploadedAlready,
                        totalBytes = fileSize,
                        currentlyRunning = true,
                        uploadSession = uploadSession
                    )
                } // resume chunk
                HttpStatusCode.Created,
                HttpStatusCode.OK -> {
                    result = response.body<GoogleDriveFile>()
                    // Either of responses are the top response indicating successful finish
                    break
                }

                else -> {
                    // Any other status ends the upload; the map entry still shows it as running.
                    throw RuntimeException("Unexpected")
                }
            }
        }

        val googleDriveFile = result
        // Report for gui
        startedUploadsMap[fileBeingCreated] = MementoFileUploadStatus(
            uploadedBytes = uploadedAlready,
            totalBytes = fileSize,
            currentlyRunning = false,
            uploadSession = uploadSession
        )
        progress(fileSize)
        // Now we received the file and it's metadata
        val uploadedFile: MementoFile = getFile(parentFolder = parent!!, fileName = name)
        val destinationHash = destinationHashAlgorithm?.finalize()
        // With no expected source hash both sides are null and contentEquals holds, so only the
        // storage hash check below applies.
        if (expectedSourceHashAndAlgorithm?.hash?.data.contentEquals(destinationHash)) {
            val finalHash = MementoFileHash(hash = ourHashAlgorithm.finalize())
            // The hash the storage reports for the stored file must equal the one computed over
            // the bytes read here, or the upload counts as corrupt.
            if (uploadedFile.fileHashAndAlgorithm?.hash == finalHash) {

                return MementoFile(
                    storageId = getStorageId(),
                    storageController = this,
                    name = name,
                    byteSize = fileSize,
                    fileHashAndAlgorithm = FileHashAndAlgorithm(
                        hash = finalHash,
                        storageHashAlgorithmFactory = GoogleStorageHashAlgorithmFactory
                    ),
                    storageLocation = GoogleDriveFileLocation(
                        id = googleDriveFile.id!!,
                        mimeType = googleDriveFile.mimeType ?: ""
                    ),
                    lastModified = Clock.System.now(),
                    inTrash = false,
                    parentFolder = parent,
                )
            } else {
                // A file that fails either check is deleted permanently, so a corrupt copy is
                // never left in storage or trash.
                delete(
                    fileItem = uploadedFile,
                    permanentDelete = true
                ) // remove from Google Storage when our file differs from File received from Google Storage
                throw DestinationAndCalculatedHashesNotMatchingException()
            }
        } else {
            delete(fileItem = uploadedFile, permanentDelete = true) // remove from Google Storage when they do not match
            throw SourceAndCalculatedHashesNotMatchingException()
        }
    }
}
