/*
 * Signals that an incremental SHA-256 hash was updated after finalization.
 */
package com.evrinor.crypto.ppe.hash

class Sha256FinalizedException: Exception("Hash has already been finalized.")
