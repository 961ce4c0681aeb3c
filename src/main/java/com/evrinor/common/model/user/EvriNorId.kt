/*
 * Contract for versioned identifiers that can render themselves as a single string.
 */
package com.evrinor.common.model.user

public interface EvriNorId {
    public val id: String
    public val version: UInt

    public fun stringForm():String
}
