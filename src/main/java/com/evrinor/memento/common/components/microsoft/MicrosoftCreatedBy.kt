/*
 * Serializable pair of an optional application and user; a field missing from input stays null.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

@Serializable
data class MicrosoftCreatedBy (
    val application: MicrosoftApplication? = null,
    val user: MicrosoftUser? = null
)
