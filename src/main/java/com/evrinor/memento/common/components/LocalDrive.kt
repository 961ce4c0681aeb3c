package com.evrinor.memento.common.components

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 *
 * @param name Human readable name of the drive (ex. D:\, /mount/ etc...)
 */
@Serializable
data class LocalDrive(
    val name: String,
    @Transient
    val nsUrlWorkaround: Any? = null,
)
