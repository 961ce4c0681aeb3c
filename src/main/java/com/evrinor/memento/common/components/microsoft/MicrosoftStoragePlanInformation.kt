/*
 * Holds an optional upgrade-available flag, left null when the field is missing from decoded data.
 */
package com.evrinor.memento.common.components.microsoft

import kotlinx.serialization.Serializable

@Serializable
data class MicrosoftStoragePlanInformation(
    val upgradeAvailable: Boolean? = null
)
