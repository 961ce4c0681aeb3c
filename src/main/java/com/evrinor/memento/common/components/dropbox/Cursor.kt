package com.evrinor.memento.common.components.dropbox

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An upload session and the number of bytes it holds so far (always sent, Dropbox requires it);
 * upload_session/start answers with the session id alone.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class Cursor(
    @SerialName("session_id") val sessionId: String = "",
    @EncodeDefault val offset: Long = 0
)
