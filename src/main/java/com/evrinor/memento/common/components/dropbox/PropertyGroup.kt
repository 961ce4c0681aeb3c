/*
 * Decodes a group of Field values and a template id, each defaulting to empty when its key is
 * absent.
 */
package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PropertyGroup(
    val fields: List<Field> = listOf(),
    @SerialName("template_id") val templateId: String = ""
)
