// Small stand-in replacement of the maker's libsodium binding library: it hands the work to the
// system libsodium through JNA.
package com.evrinor.kotlin.crypto

import com.sun.jna.Memory

/**
 * An incremental SHA-256 state (crypto_hash_sha256_state), kept in native memory so that libsodium
 * updates it in place between calls. Made by Hash.sha256Init.
 */
class Hash256State internal constructor() {
    internal val memory: Memory = Memory(sodium.crypto_hash_sha256_statebytes())
}
