package com.evrinor.memento.client.desktop

import com.goterl.resourceloader.ResourceLoaderException
import com.goterl.resourceloader.SharedLibraryLoader
import com.evrinor.crypto.ppe.CryptoInitializer
import com.evrinor.kotlin.crypto.JnaLibsodiumInterface
import com.evrinor.kotlin.crypto.LibsodiumInitializer
import com.sun.jna.Native
import com.sun.jna.Platform
import java.io.File
import kotlinx.serialization.json.Json

object LibraryLoadHelper {
    /**
     * On Linux initializes crypto with the system libsodium (Debian's libsodium23), which the
     * libsodium binding loads by name. Elsewhere loads bundled libsodium through JNA and marks
     * crypto initialized; on a loader or JVM error it falls back to CryptoInitializer.initialize.
     */
    suspend fun cryptoInitWhenLibsMovedToSystem(json: Json) {
        if (Platform.isLinux()) {
            CryptoInitializer.initialize(json)
            return
        }
        try {
            // Loaded before any JNA call so the dispatch library comes from the system path.
            System.loadLibrary("jnidispatch")

            // Two levels above the jar location is where the bundled runtime libraries live
            val currentJarPath = File(LibraryLoadHelper::class.java.protectionDomain.codeSource.location.toURI()).parentFile.parentFile
            System.setProperty("jna.debug_load", "true")
            // Both JNA search paths must be set before the platform library and Native.load run,
            // or the bundled runtime directory is not searched.
            System.setProperty("jna.library.path", currentJarPath.absolutePath + "/runtime/lib/")
            System.setProperty("jna.boot.library.path", currentJarPath.absolutePath + "/runtime/lib/")
            println("new jna library path ${System.getProperty("jna.library.path")}")

            if (Platform.isMac()) {
                SharedLibraryLoader.get().loadSystemLibrary("dynamic-macos", JnaLibsodiumInterface::class.java)
            } else if (Platform.isWindows()) {
                SharedLibraryLoader.get().loadSystemLibrary("dynamic-msvc-x86-64-libsodium", JnaLibsodiumInterface::class.java)
            } else if (Platform.isAndroid()) {
                // Android loads nothing here; Native.load below still runs.
                val libfile = File("irrelevant")
            } else {
                throw RuntimeException("Unknown platform")
            }

            // Runs after the platform branch, so it resolves whichever library the loader
            // registered.
            val native: JnaLibsodiumInterface =
                Native.load(JnaLibsodiumInterface::class.java)

            native.sodium_init()
            LibsodiumInitializer.sodiumJna = native
            // compareAndSet leaves the flag untouched if another path already set it true.
            CryptoInitializer.isInitialized.compareAndSet(false, true)
        } catch (e: ResourceLoaderException){
            CryptoInitializer.initialize(json)
        } catch (ex: Error){
            ex.printStackTrace()
            CryptoInitializer.initialize(json)
        }

    }

}
