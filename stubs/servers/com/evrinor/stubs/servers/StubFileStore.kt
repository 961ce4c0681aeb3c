// Stands in for the file storage behind the cloud storage services (Google Drive, Dropbox,
// OneDrive): one account's folder tree, kept in a folder on disk (index.json for the items,
// blobs/<id> for the bytes), so it survives restarts. Used by the three API stand-ins beside it.
package com.evrinor.stubs.servers

import com.evrinor.crypto.ppe.hash.DropboxSha256Hash
import com.evrinor.crypto.ppe.hash.QuickXorHash
import com.evrinor.crypto.ppe.hash.Sha256Hash
import java.io.File
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Serializable
data class StoredItem(
    val id: String,
    val name: String,
    val parentId: String?,
    val isFolder: Boolean,
    val mimeType: String? = null,
    val trashed: Boolean = false,
    val size: Long = 0,
    val createdTime: String,
    val modifiedTime: String,
)

class StubFileStore(private val directory: File, private val idPrefix: String = "") {
    private val index = File(directory, "index.json")
    private val blobs = File(directory, "blobs").apply { mkdirs() }
    private val uploads = File(directory, "uploads").apply { mkdirs() }
    private val items: MutableMap<String, StoredItem> =
        if (index.exists()) Json.decodeFromString<List<StoredItem>>(index.readText()).associateBy { it.id }.toMutableMap()
        else mutableMapOf()
    private val hashes = mutableMapOf<Pair<String, String>, String>()

    val rootId: String = items.values.firstOrNull { it.parentId == null }?.id ?: create("root", null, true).id

    /** Total space of the account (15 GiB). */
    val quotaBytes: Long = 15L * 1024 * 1024 * 1024

    @Synchronized
    fun get(id: String): StoredItem? = items[id]

    @Synchronized
    fun all(): List<StoredItem> = items.values.filter { !isTrashed(it.id) }

    @Synchronized
    fun children(parentId: String): List<StoredItem> = items.values.filter { it.parentId == parentId && !it.trashed }.sortedBy { it.name }

    /** True when the item or one of its folders is in the trash. */
    @Synchronized
    fun isTrashed(id: String): Boolean = generateSequence(items[id]) { it.parentId?.let(items::get) }.any { it.trashed }

    /** The folders from the root (excluded) down to the item's parent. */
    @Synchronized
    fun ancestors(id: String): List<StoredItem> =
        generateSequence(items[id]?.parentId?.let(items::get)) { it.parentId?.let(items::get) }.filter { it.id != rootId }.toList().reversed()

    /** "/a/b/name" for an item, "" for the root. */
    @Synchronized
    fun pathOf(id: String): String = if (id == rootId) "" else (ancestors(id) + items.getValue(id)).joinToString("") { "/" + it.name }

    /** Resolves "/a/b" (any case; "" is the root) to an item that is not in the trash. */
    @Synchronized
    fun findByPath(path: String): StoredItem? =
        path.split('/').filter { it.isNotEmpty() }.fold(items[rootId]) { folder, name ->
            folder?.let { children(it.id).firstOrNull { child -> child.name.equals(name, ignoreCase = true) } }
        }

    /** Creates an item; a file takes its bytes from content (moved into the store) or is empty. */
    @Synchronized
    fun create(name: String, parentId: String?, isFolder: Boolean, mimeType: String? = null, content: File? = null): StoredItem {
        val now = now()
        val item = StoredItem(idPrefix + UUID.randomUUID().toString().replace("-", ""), name, parentId, isFolder, mimeType, createdTime = now, modifiedTime = now)
        items[item.id] = item
        return if (isFolder) item.also { save() } else replaceContent(item.id, content)
    }

    @Synchronized
    fun replaceContent(id: String, content: File?): StoredItem {
        val blob = File(blobs, id)
        if (content == null) blob.writeBytes(ByteArray(0)) else content.copyTo(blob, overwrite = true).also { content.delete() }
        hashes.keys.removeIf { it.first == id }
        return update(id) { it.copy(size = blob.length()) }
    }

    @Synchronized
    fun update(id: String, change: (StoredItem) -> StoredItem): StoredItem {
        val item = change(items.getValue(id)).copy(modifiedTime = now())
        items[id] = item
        save()
        return item
    }

    /** Removes the item, and for a folder everything in it. */
    @Synchronized
    fun delete(id: String) {
        items.values.filter { it.parentId == id }.forEach { delete(it.id) }
        items.remove(id)
        File(blobs, id).delete()
        save()
    }

    /** Copies the item (a folder with everything in it) under parentId as name. */
    @Synchronized
    fun copy(id: String, parentId: String, name: String): StoredItem {
        val source = items.getValue(id)
        val copy = if (source.isFolder) create(name, parentId, true)
        else create(name, parentId, false, source.mimeType, File(blobs, id).copyTo(newUploadFile(), overwrite = true))
        children(id).forEach { copy(it.id, copy.id, it.name) }
        return copy
    }

    fun content(id: String): File = File(blobs, id)

    /** A fresh file under uploads/ for the bytes of an upload session. */
    fun newUploadFile(): File = File(uploads, UUID.randomUUID().toString())

    @Synchronized
    fun usedBytes(trashedOnly: Boolean = false): Long = items.values.filter { !it.isFolder && (!trashedOnly || isTrashed(it.id)) }.sumOf { it.size }

    /** SHA-256 of the bytes, hex (Google's sha256Checksum). */
    fun sha256Hex(id: String): String = hash(id, "sha256") { file ->
        val state = Sha256Hash.initPartial()
        file.forEachChunk { state.update(it) }
        state.final().data.toHex()
    }

    /** Dropbox content hash (SHA-256 of the SHA-256s of each 4 MiB block), hex. */
    fun dropboxContentHash(id: String): String = hash(id, "dropbox") { file ->
        val state = DropboxSha256Hash()
        file.forEachChunk { state.update(it) }
        state.finalize().toHex()
    }

    /** OneDrive quickXorHash, base64. */
    fun quickXorHash(id: String): String = hash(id, "quickxor") { file ->
        val state = QuickXorHash()
        file.forEachChunk { state.update(it) }
        Base64.getEncoder().encodeToString(state.final().asByteArray())
    }

    @Synchronized
    private fun hash(id: String, kind: String, compute: (File) -> String): String =
        hashes.getOrPut(id to kind) { compute(File(blobs, id)) }

    private fun File.forEachChunk(block: (UByteArray) -> Unit) = inputStream().use { input ->
        val buffer = ByteArray(1024 * 1024)
        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            if (read > 0) block(buffer.copyOf(read).asUByteArray())
        }
    }

    private fun UByteArray.toHex(): String = joinToString("") { it.toString(16).padStart(2, '0') }

    private fun save() = index.writeText(Json.encodeToString(items.values.toList()))

    /**
     * Times keep whole seconds only, whereas Google Drive reports them with milliseconds.
     */
    private fun now(): String = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
}
