/*
 * Exception whose fixed message reports mismatched file hashes and a canceled transfer.
 */
package com.evrinor.memento.common.model

class DestinationAndCalculatedHashesNotMatchingException : Exception("File hashes do not match. Transfer canceled.")
