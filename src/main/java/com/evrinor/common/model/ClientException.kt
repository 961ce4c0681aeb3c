/*
 * Base exception whose message is an empty string when none is given.
 */
package com.evrinor.common.model

open class ClientException(override val message: String = "") : Exception(message)
