/*
 * Builds the file name for a transferred item from an optional new name and an optional extra
 * extension.
 */
package com.evrinor.memento.common.util

public object FileItemTransferUtil {


    public fun determineName(
        originalName: String,
        functionSuppliedNewName: String?,
        modificationSuppliedName: String?,
        additionalExtension: String?
    ): String {
        // Passing both override names is rejected with a RuntimeException.
        if (functionSuppliedNewName != null && modificationSuppliedName != null) {
            throw RuntimeException("Both function supplied and modification supplied names are present!")
        }
        var resultName = functionSuppliedNewName
            ?: modificationSuppliedName
            ?: originalName

        // For example, original "a", modification name "b" and extension "gz" give "b.gz".
        resultName += if (additionalExtension != null) {
            ".$additionalExtension"
        } else {
            ""
        }

        return resultName
    }

}
