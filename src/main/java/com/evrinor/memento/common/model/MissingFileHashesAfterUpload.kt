/*
 * Error for an upload that finished without giving back any file hashes.
 */
package com.evrinor.memento.common.model

class MissingFileHashesAfterUpload: Exception("File hashes missing after upload.")
