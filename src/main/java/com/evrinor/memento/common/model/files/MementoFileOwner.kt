/*
 * Serializable data class holding a file owner's name as its only value.
 */
package com.evrinor.memento.common.model.files

import kotlinx.serialization.Serializable

@Serializable
data class MementoFileOwner(val name: String)
