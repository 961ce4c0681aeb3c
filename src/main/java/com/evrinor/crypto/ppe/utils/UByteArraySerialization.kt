package com.evrinor.crypto.ppe.utils

internal object UByteArraySerialization {
    /**
     * Contract for types that are planned to be serialized as UByteArray
     */
    interface SerializableToUByteArray<DataType> {
        /**
         * Produces the byte form of this value.
         */
        fun serializeToUByteArray() : UByteArray
    }

    interface DeserializerFromUByteArray<DataType> {
        /**
         * Rebuilds a value from bytes produced by the matching serializeToUByteArray.
         */
        fun deserializeFromUByteArray(uByteArray: UByteArray) : DataType
    }
}
