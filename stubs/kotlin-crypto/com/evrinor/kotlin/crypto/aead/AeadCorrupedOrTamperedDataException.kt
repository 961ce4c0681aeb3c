// Small stand-in replacement of the maker's libsodium binding library: it hands the work to the
// system libsodium through JNA.
package com.evrinor.kotlin.crypto.aead

class AeadCorrupedOrTamperedDataException :
    RuntimeException("Decryption failed: the data is corrupted or was tampered with")
