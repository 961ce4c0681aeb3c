package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.Serializable

/**
 * Where an upload session's file goes: mode "add" fails on a taken name (no autorename), "overwrite"
 * replaces the file there.
 */
@Serializable
data class Commit(
    val path: String = "",
    val mode: String = "add",
    val autorename: Boolean = false,
    val mute: Boolean = false
)
