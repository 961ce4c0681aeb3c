package com.evrinor.memento.common.components

import com.evrinor.memento.common.model.files.MementoFolder

/**
 * Identifies an upload by target name and parent folder, so a second upload to the same target can
 * be refused while the first is running.
 */
data class MementoFileBeingCreated(
    val name: String,
    val parent: MementoFolder?
)
