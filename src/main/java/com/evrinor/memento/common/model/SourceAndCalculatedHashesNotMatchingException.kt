/*
 * Thrown to stop a transfer when the expected source hash and the computed one differ.
 */
package com.evrinor.memento.common.model

class SourceAndCalculatedHashesNotMatchingException: Exception("Expected and calculated source file hashes not matching. Transfer canceled.")
