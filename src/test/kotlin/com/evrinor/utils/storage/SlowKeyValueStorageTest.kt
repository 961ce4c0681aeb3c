/*
 * Stores a list under one key with a SlowKeyValueStorage, then reads it back and lists the keys
 * through a second instance with the same name, so the value must outlive the first instance.
 * During the test, user.home points at a JUnit TempDir, and finally restores it even on failure.
 */
package com.evrinor.utils.storage

import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.io.TempDir

class SlowKeyValueStorageTest {

    @Test
    fun storedValueIsLoadedBackByANewStorageOfTheSameName(@TempDir home: File) {
        val originalHome = System.getProperty("user.home")
        System.setProperty("user.home", home.path)
        try {
            SlowKeyValueStorage("test", Json).store("numbers", listOf(1, 2, 3))
            val reopened = SlowKeyValueStorage("test", Json)
            assertEquals(listOf(1, 2, 3), reopened.load<List<Int>>("numbers"))
            // The reopened storage reports exactly the one key stored earlier.
            assertEquals(setOf("numbers"), reopened.getAllKeys())
        } finally {
            System.setProperty("user.home", originalHome)
        }
    }
}
