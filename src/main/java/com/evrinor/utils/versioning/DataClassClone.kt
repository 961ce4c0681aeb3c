package com.evrinor.utils.versioning

/**
 * Copy of the data class you are versioning. The clone is what gets serialized and stays frozen in the persistence layer, while your
 * real data class can change over time.
 **/
interface DataClassClone<out ORIGINAL> {
    /**
     * Rebuilds the current data class from the frozen clone after deserialization.
     */
    fun toOriginal(): ORIGINAL
}
