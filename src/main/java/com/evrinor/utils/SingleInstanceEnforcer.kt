/*
 * Reports whether an instance of the given flavour already runs, using a pid file under the
 * memento config folder plus an exclusive lock. A winning process writes its pid and keeps the
 * file open, holding the lock until its shutdown hook releases it and deletes the file.
 */
package com.evrinor.utils

import com.evrinor.utils.logging.LoggerFactory
import java.io.EOFException
import java.io.File
import java.io.RandomAccessFile
import kotlin.jvm.optionals.getOrNull

object SingleInstanceEnforcer {

    val logger = LoggerFactory.createLogger("SingleInstanceEnforcer")


    fun isAppAlreadyRunning(flavour: String): Boolean {
        val mementoConfigFolder = ConfigUtil.getConfigFolder("memento")
        val fileToLock = File(mementoConfigFolder, "memento-$flavour.pid")
        // Checked before RandomAccessFile, whose rws mode creates the file, so this tells a fresh
        // file from a leftover one.
        val alreadyExists = fileToLock.exists()
        val rwLock = RandomAccessFile(fileToLock, "rws")
        val lockResult = rwLock.channel.tryLock()
        val pid = ProcessHandle.current().pid()
        return if (alreadyExists) {
            if (lockResult != null) {
                try {
                    // Reads the first eight bytes; a file shorter than that raises EOFException
                    // and is taken over like a stale one.
                    val oldPid = rwLock.readLong()
                    // An empty handle means no live process has the recorded pid, so the file is
                    // stale.
                    return if (ProcessHandle.of(oldPid).getOrNull() == null) {
                        logger.debug("File exists but process doesn't.")
                        Runtime.getRuntime().addShutdownHook(object: Thread() {
                            override fun run() {
                                lockResult.release()
                                rwLock.close()
                                fileToLock.delete()
                            }
                        })
                        // Truncating after readLong also moves the file pointer back to zero, so
                        // writeLong leaves exactly eight bytes at the start.
                        rwLock.setLength(0)
                        rwLock.writeLong(pid)
                        false
                    } else {
                        logger.debug("Process exists.")
                        true
                    }
                } catch (exception: EOFException) {
                    Runtime.getRuntime().addShutdownHook(object : Thread() {
                        override fun run() {
                            lockResult.release()
                            rwLock.close()
                            fileToLock.delete()
                        }
                    })
                    rwLock.setLength(0)
                    rwLock.writeLong(pid)
                    false
                }
            } else {
                // Another instance holds the lock
                true
            }
        } else {
            Runtime.getRuntime().addShutdownHook(object: Thread() {
                override fun run() {
                    lockResult.release()
                    rwLock.close()
                    fileToLock.delete()
                }
            })
            rwLock.setLength(0)
            rwLock.writeLong(pid)
            false
        }
    }
}
