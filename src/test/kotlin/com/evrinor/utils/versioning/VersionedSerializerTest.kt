/*
 * Defines a small versioned Note model and checks VersionedSerializer against it. Note is the
 * current shape and is written through its serializable clone NoteClone. NoteV0 is the older
 * shape, registered for version 0, and upgrade turns either shape into a Note. The tests cover
 * unversioned and version-0 input, the isVersion/data envelope written on encode, an unknown
 * version, the nullable variant, and a round trip of HashedData's generated serializer.
 */
package com.evrinor.utils.versioning

import com.evrinor.crypto.ppe.hash.HashedData
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull

interface NoteFamily : DataModelMarker

@Serializable
data class NoteV0(val text: String) : NoteFamily

data class Note(val text: String, val words: Int) : NoteFamily

@Serializable
data class NoteClone(val text: String, val words: Int) : DataClassClone<Note> {
    override fun toOriginal() = Note(text, words)
}

/**
 * Encoding writes 1u as isVersion, as the expected output below shows. The map supplies the
 * decoder for version 0, and the lambda turns a Note into its clone before it is written.
 */
object NoteSerializer : VersionedSerializer<NoteFamily, Note>(
    "Note", NoteClone.serializer(), 1u, mapOf(0u to NoteV0.serializer()), { NoteClone(it.text, it.words) }
) {
    // A version-0 note gets its word count by splitting on single spaces, so "a b c" gives 3. An
    // empty text still gives 1, and double spaces count the empty piece between them.
    override fun upgrade(data: NoteFamily): Note = when (data) {
        is NoteV0 -> Note(data.text, data.text.split(" ").size)
        is Note -> data
        else -> throw IllegalArgumentException()
    }
}

/**
 * Reuses NoteSerializer.upgrade, and its lambda turns a null Note into a null clone, so null
 * passes through both directions.
 */
object NullableNoteSerializer : NullableVersionedSerializer<NoteFamily, Note>(
    "Note", NoteClone.serializer().nullable, 1u, mapOf(0u to NoteV0.serializer()), { it?.let { NoteClone(it.text, it.words) } }
) {
    override fun upgrade(data: NoteFamily): Note = NoteSerializer.upgrade(data)
}

class VersionedSerializerTest {
    private val json = Json

    @Test
    fun olderAndUnversionedInputIsUpgradedAndOutputCarriesTheLatestVersion() {
        // Input without the envelope is read as a version-0 note, so words is filled in by upgrade
        // rather than read.
        assertEquals(Note("a b c", 3), json.decodeFromString(NoteSerializer, """{"text":"a b c"}"""))
        assertEquals(Note("x", 1), json.decodeFromString(NoteSerializer, """{"isVersion":0,"data":{"text":"x"}}"""))

        val encoded = json.encodeToString(NoteSerializer, Note("y z", 2))
        // Output is always the envelope: the latest version number and the clone's fields.
        assertEquals("""{"isVersion":1,"data":{"text":"y z","words":2}}""", encoded)
        assertEquals(Note("y z", 2), json.decodeFromString(NoteSerializer, encoded))
    }

    @Test
    fun unknownVersionsAndNullsFollowTheirSerializer() {
        // Version 7 is neither the latest version nor in the map, so decoding throws instead of
        // guessing a shape.
        assertFailsWith<VersionedSerializationException.UnsupportedVersionException> {
            json.decodeFromString(NoteSerializer, """{"isVersion":7,"data":{"text":"x"}}""")
        }
        // A bare null decodes to null, yet encoding null still writes the envelope with version 1
        // and null data.
        assertNull(json.decodeFromString(NullableNoteSerializer, "null"))
        assertEquals("""{"isVersion":1,"data":null}""", json.encodeToString(NullableNoteSerializer, null))
    }

    @Test
    fun generatedHashedDataSerializerRoundTrips() {
        val hashed = HashedData(UByteArray(16) { it.toUByte() }, 16)
        assertEquals(hashed, json.decodeFromString(HashedData.serializer(), json.encodeToString(HashedData.serializer(), hashed)))
    }
}
