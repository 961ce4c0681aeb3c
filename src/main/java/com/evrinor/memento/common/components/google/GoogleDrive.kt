/*
 * Serializable holder for an optional drive name and id, each defaulting to null.
 */
package com.evrinor.memento.common.components.google

import kotlinx.serialization.Serializable

@Serializable data class GoogleDrive(
    val name: String? = null,
    val id: String? = null,
)
