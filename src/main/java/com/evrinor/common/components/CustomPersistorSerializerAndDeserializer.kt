/*
 * Pairs nullable conversion functions between Type and String for a persistor.
 */
package com.evrinor.common.components

data class CustomPersistorSerializerAndDeserializer<Type>(val serializer: (data: Type?)->String?,
                                                          val deserializer: (data: String?)->Type?)
