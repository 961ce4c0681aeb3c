/*
 * Implements LoggerFunctions by sending each message to three places: an in-memory StringBuffer,
 * standard output and a debug log file in the "memento" config folder. The file writer is opened
 * once, when the object is first initialized. If that fails, the stack trace goes into the buffer
 * and the writer stays null, so later calls skip the file. Each log call flushes after writing, so
 * lines reach the file immediately.
 */
package com.evrinor.utils.logging

import com.evrinor.utils.ConfigUtil
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files

object LogToFileLogger: LoggerFunctions {
    /**
     * Null when opening the file failed; every log lambda uses safe calls, so output still reaches
     * the console and the buffer.
     */
    val writer: BufferedWriter?
    val logString: StringBuffer = StringBuffer()
    init {
        writer = try {
            val folder = ConfigUtil.getConfigFolder("memento")
            val file = File(folder, "memento_debug_log.txt")
            logString.append("Log file at :${file.absolutePath}").append('\n')
            if (!file.exists()) {
                file.createNewFile()
            }
            // A file over 20,971,520 bytes (20 MiB) is deleted and recreated empty; size is
            // checked only here, at initialization.
            if (Files.size(file.toPath()) > 20971520) { //20MB
                file.delete()
                file.createNewFile()
            }
            println("Creating log writer in ${file.absolutePath}")
            // Append mode keeps lines from earlier runs.
            FileOutputStream(file, true).bufferedWriter()
        } catch (exception: Exception) {
            println("Failed creating log writer")
            exception.printStackTrace()
            logString.append(exception.stackTraceToString()).append('\n')
            null
        }
    }
    override val debugLog: (message: String) -> Unit = { message: String -> logString.append(message).append('\n') ; println(message) ; writer?.write(message) ; writer?.newLine(); writer?.flush()}
    override val infoLog: (message: String) -> Unit = { message: String -> logString.append(message).append('\n') ; println(message) ;  writer?.write(message); writer?.newLine(); writer?.flush() }
    override val errorLog: (message: String) -> Unit = { message: String -> logString.append(message).append('\n') ; println(message) ;  writer?.write(message); writer?.newLine(); writer?.flush() }
    override val warnLog: (message: String) -> Unit = { message: String -> logString.append(message).append('\n') ; println(message) ; writer?.write(message); writer?.newLine(); writer?.flush()  }
    /**
     * In the file, the stack trace follows the message with no line break between them.
     */
    override val errorWithException: (message: String, throwable: Throwable) -> Unit = { message: String, throwable: Throwable ->
        logString.append(message).append('\n')
        logString.append(throwable.stackTraceToString())
        println(message)
        throwable.printStackTrace()
        writer?.write(message)
        writer?.write(throwable.stackTraceToString())
        writer?.newLine()
        writer?.flush() }
}
