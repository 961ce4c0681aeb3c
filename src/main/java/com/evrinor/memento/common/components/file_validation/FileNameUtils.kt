/*
 * Stateless helpers for file names: numbered rename candidates, uniqueness checks against a list
 * of items, and the shared trailing segment of two paths. autoRenameFile builds on
 * provideFileNameCandidate, trying counts from 1 upward until a candidate is free.
 */
package com.evrinor.memento.common.components.file_validation

import com.evrinor.memento.common.model.files.MementoFileItem

object FileNameUtils {
    /**
     * Inserts " (n)" before the last dot, so "a.tar.gz" with 2 gives "a.tar (2).gz"; a name
     * without a dot gets the suffix appended.
     */
    fun provideFileNameCandidate(fileName: String, attempt: ULong): String {
        val lastDotIndex = fileName.lastIndexOf(".")
        val newName = if (lastDotIndex != -1) {
            "${fileName.substring(0, lastDotIndex)} ($attempt)${fileName.substring(lastDotIndex)}"
        } else {
            "$fileName ($attempt)"
        }
        return newName
    }

    fun autoRenameFile(fileName: String, fileItems: List<MementoFileItem>): String {

        var attemptCount: ULong = 1u
        // Only numbered candidates are checked, by exact name match; with "a (1).txt" taken,
        // "a.txt" yields "a (2).txt".
        while (attemptCount < ULong.MAX_VALUE) {
            val nameCandidate = provideFileNameCandidate(fileName, attemptCount)
            if (!(fileItems.any { it.name == nameCandidate })) {
                return nameCandidate
            } else {
                //Increase count and try again
                attemptCount += 1u
            }
        }
        throw RuntimeException("Attempt count larger than ULong.MAX_VALUE!")
    }

    fun isNameUnique(fileName: String, fileItems: List<MementoFileItem>): Boolean {
        return fileItems.none { it.name == fileName }
    }

    fun samePathSegment(path1: String, path2: String): String {
        val pathSegment1 = path1.split("/")
        val pathSegment2 = path2.split("/")
        val result = StringBuilder()
        // Compares segments at the same index from path1's end, prepending matches; "x/b/c" and
        // "y/b/c" give "../b/c".
        for (i in pathSegment1.indices.reversed()) {
            if (i >= pathSegment2.size) {
                break
            }
            if (pathSegment1[i] == pathSegment2[i]) {
                result.insert(0, "/" + pathSegment2[i])
            } else {
                break
            }
        }
        result .insert(0, "..")

        return result.toString()
    }
}
