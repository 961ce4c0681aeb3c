/*
 * Copies a directory tree into a trash location and keeps its layout under trashPath. The walk
 * visits each directory before its entries, so the target folder exists before its files are
 * copied there.
 */
package com.evrinor.memento.common.components

import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.BasicFileAttributes

class DeleteFileVisitor(val trashPath: Path, val fileToDeletePath: Path) : SimpleFileVisitor<Path>()  {
    override fun preVisitDirectory(
        dir: Path?,
        attrs: BasicFileAttributes?,
    ): FileVisitResult {
        // If fileToDeletePath is /a/b and dir is /a/b/c, relative is c and the target becomes
        // trashPath/c. For the root itself, relative is empty and the target is trashPath.
        val relative = fileToDeletePath.relativize(dir!!)
        val parents = trashPath.resolve(relative.toString())
        Files.createDirectories(parents)
        return FileVisitResult.CONTINUE
    }

    override fun visitFile(
        file: Path?,
        attrs: BasicFileAttributes?,
    ): FileVisitResult {
        val trashFileDestination = trashPath.resolve(fileToDeletePath.relativize(file!!).toString())
        // REPLACE_EXISTING overwrites a same-named file already in the trash. The source file is
        // left in place.
        Files.copy(file, trashFileDestination, StandardCopyOption.REPLACE_EXISTING)
        return FileVisitResult.CONTINUE
    }

}
