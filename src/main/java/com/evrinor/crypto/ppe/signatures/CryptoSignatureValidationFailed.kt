/*
 * Unchecked exception that CryptoSignature throws in place of the library's
 * InvalidSignatureException.
 */
package com.evrinor.crypto.ppe.signatures

class CryptoSignatureValidationFailed : RuntimeException("Signature validation failed")
