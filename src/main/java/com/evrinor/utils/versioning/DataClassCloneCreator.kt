/*
 * Converts an original value into its serializable clone, or null.
 */
package com.evrinor.utils.versioning

fun interface DataClassCloneCreator<ORIGINAL> {
    fun fromOriginal(original: ORIGINAL): DataClassClone<ORIGINAL>?
}
