// Small stand-in replacement of the maker's libsodium binding library: it hands the work to the
// system libsodium through JNA.
package com.evrinor.kotlin.crypto

import com.sun.jna.Native

object LibsodiumInitializer {
    // Tried in order: the plain name needs a libsodium.so link or JNA's versioned-name search;
    // the versioned soname is what Debian's libsodium23 ships without the -dev package.
    private val libraryNames = listOf("sodium", "libsodium.so.23")

    @Volatile
    private var library: JnaLibsodiumInterface? = null

    /**
     * The bound libsodium. A caller that loaded the library itself may assign it here (after its
     * own sodium_init); reading it before anything was loaded loads and initializes the system one.
     */
    var sodiumJna: JnaLibsodiumInterface
        get() = library ?: loadAndInitialize()
        set(value) {
            library = value
        }

    suspend fun initialize() {
        loadAndInitialize()
    }

    @Synchronized
    private fun loadAndInitialize(): JnaLibsodiumInterface {
        library?.let { return it }
        val loaded = loadSystemLibrary()
        // sodium_init returns 0 on first success, 1 when already initialized and -1 on failure.
        if (loaded.sodium_init() < 0) {
            throw IllegalStateException("sodium_init failed")
        }
        library = loaded
        return loaded
    }

    private fun loadSystemLibrary(): JnaLibsodiumInterface {
        var lastError: UnsatisfiedLinkError? = null
        for (name in libraryNames) {
            try {
                return Native.load(name, JnaLibsodiumInterface::class.java)
            } catch (error: UnsatisfiedLinkError) {
                lastError = error
            }
        }
        throw lastError ?: UnsatisfiedLinkError("libsodium not found")
    }
}

/**
 * Shorthand used by the wrappers of this module.
 */
internal val sodium: JnaLibsodiumInterface
    get() = LibsodiumInitializer.sodiumJna

/**
 * Turns a libsodium status code into an exception; the wrappers call it where failure is not an
 * expected outcome of bad input.
 */
internal fun Int.requireSodiumSuccess(functionName: String) {
    if (this != 0) {
        throw IllegalStateException("$functionName failed with $this")
    }
}

/**
 * libsodium reads a fixed number of bytes from key, nonce and seed pointers, so an array of any
 * other size is refused before it reaches the native call.
 */
internal fun UByteArray.sizedFor(expectedSize: Int, name: String): ByteArray {
    require(size == expectedSize) { "Invalid $name size $size, expected $expectedSize" }
    return asByteArray()
}
