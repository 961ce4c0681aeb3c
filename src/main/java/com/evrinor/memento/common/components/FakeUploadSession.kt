/*
 * Serializable singleton UploadSession that carries no session data.
 */
package com.evrinor.memento.common.components

import kotlinx.serialization.Serializable

@Serializable
object FakeUploadSession: UploadSession
