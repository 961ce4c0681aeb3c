/*
 * Serializable drive record; every field is nullable and defaults to null.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MicrosoftDrive (
    val driveType: String? = null,
    val id: String? = null,
 @SerialName("@odata.context")
    val odataContext: String? = null,
    val owner: MicrosoftOwner? = null,
    val quota: MicrosoftQuota? = null
)
