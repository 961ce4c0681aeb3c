/*
 * Client exception with a fixed message for failed serialization.
 */
package com.evrinor.common.model

class EvriNorSerializationException : ClientException("Serialization failed.")
