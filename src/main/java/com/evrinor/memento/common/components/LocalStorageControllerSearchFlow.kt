/*
 * Searches a directory tree on the IO dispatcher for entries whose names contain the query,
 * ignoring case, and sends each match to the given producer. Matching directories are converted
 * with the controller's toMementoFolder, and matching regular files with its toMementoFile. Each
 * send runs in its own launched coroutine, because the visitor callbacks cannot suspend. Entries
 * that fail to be read are skipped, and every callback lets the walk continue.
 */
package com.evrinor.memento.common.components

import com.evrinor.memento.common.model.files.MementoFileItem
import java.io.File
import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.FileVisitor
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.BasicFileAttributes
import kotlin.io.path.isRegularFile
import kotlin.io.path.name
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ProducerScope

internal class LocalStorageControllerSearchFlow(
    val startingPath: String?,
    val controller: LocalStorageController,
    val query: String
): suspend (ProducerScope<MementoFileItem>) -> Unit {

    override suspend fun invoke(producer: ProducerScope<MementoFileItem>) {
        // A null starting path falls back to the controller's local drive name, used as a path.
        val searchPath = if (startingPath != null) {
            Path.of(startingPath)
        } else {
            File(controller.localDrive.name).toPath()
        }
        withContext(Dispatchers.IO) {
            // An empty option set means symbolic links are not followed, and the depth of
            // Int.MAX_VALUE puts no limit on depth.
            Files.walkFileTree(searchPath, HashSet(), Int.MAX_VALUE, object : FileVisitor<Path> {
                override fun preVisitDirectory(
                    dir: Path,
                    attrs: BasicFileAttributes
                ): FileVisitResult {
                    // A root path such as "/" has a null file name, so the search root itself can
                    // never match.
                    if (dir.fileName != null) {
                        if (dir.fileName.name.contains(query, ignoreCase = true)) {
                            // withContext waits for these child coroutines before it returns, but
                            // on the multi-threaded IO dispatcher the sends may not arrive in
                            // visit order.
                            launch {
                                producer.send(with(controller) { dir.toFile().toMementoFolder(null) })
                            }
                        }
                    }
                    return FileVisitResult.CONTINUE
                }

                override fun visitFile(
                    file: Path,
                    attrs: BasicFileAttributes
                ): FileVisitResult {
                    if (file.fileName != null) {
                        if (file.fileName.name.contains(query, ignoreCase = true)) {
                            // Non-regular entries whose names match are dropped.
                            if (file.isRegularFile()) {
                                launch {
                                    producer.send(with(controller) { file.toFile().toMementoFile(null) })
                                }
                            }
                        }
                    }
                    return FileVisitResult.CONTINUE
                }

                // Unreadable entries are skipped, so one failure does not abort the whole search.
                override fun visitFileFailed(file: Path, exc: IOException?): FileVisitResult {
                    return FileVisitResult.CONTINUE
                }

                override fun postVisitDirectory(
                    dir: Path,
                    exc: IOException?
                ): FileVisitResult {
                    return FileVisitResult.CONTINUE
                }

            })
        }
    }

}
