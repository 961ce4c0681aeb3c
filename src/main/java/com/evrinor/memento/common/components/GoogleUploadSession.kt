/*
 * UploadSession holding the Drive resumable upload id returned by createResumableUpload.
 */
package com.evrinor.memento.common.components

data class GoogleUploadSession(val sessionId: String): UploadSession
