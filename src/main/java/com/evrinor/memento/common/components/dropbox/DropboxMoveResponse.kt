package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.Serializable

/**
 * Ответ на перемещение: метаданные перемещённого элемента.
 */
@Serializable
data class DropboxMoveResponse(
    val metadata: DropboxEntry = DropboxEntry(),
)
