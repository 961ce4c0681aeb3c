// Stands in for the Dropbox API v2 (api.dropboxapi.com/2 and content.dropboxapi.com/2): the calls
// DropboxRemoteStorageController makes — users/get_current_account, users/get_space_usage,
// files/list_folder(+continue), get_metadata, create_folder_v2, delete_v2, permanently_delete,
// copy_v2, move_v2, search_v2, upload_session/start|append_v2|finish and download — over one
// account kept in a StubFileStore. Paths are case-insensitive, "" is the root, "id:..." names an
// item; endpoint errors are 409 with an error_summary, a token not from StubAccessTokens is 401.
package com.evrinor.stubs.servers

import io.javalin.Javalin
import io.javalin.http.Context
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class DropboxStandIn(private val store: StubFileStore) {
    private val sessions = ConcurrentHashMap<String, File>()
    private val pageSize = 500

    private class DropboxError(val summary: String) : Exception(summary)

    /** A call Dropbox rejects as malformed: 400 with a plain text message. */
    private class BadInput(message: String) : Exception(message)

    fun register(app: Javalin, apiBasePath: String, contentApp: Javalin, contentBasePath: String) {
        fun rpc(path: String, handler: (Context, JsonObject) -> JsonElement) = app.post("$apiBasePath/$path") { ctx ->
            call(ctx) { ctx.jsonResult(handler(ctx, ctx.jsonBody())) }
        }
        fun content(path: String, handler: (Context, JsonObject) -> Unit) = contentApp.post("$contentBasePath/$path") { ctx ->
            call(ctx) { handler(ctx, ctx.header("Dropbox-API-Arg")?.let { standInJson.parseToJsonElement(it).jsonObject } ?: JsonObject(emptyMap())) }
        }
        rpc("users/get_current_account") { _, _ -> account() }
        rpc("users/get_space_usage") { _, _ ->
            buildJsonObject {
                put("used", store.usedBytes())
                putJsonObject("allocation") { put(".tag", "individual"); put("allocated", store.quotaBytes) }
            }
        }
        /**
         * Only path is read. Dropbox options such as recursive and limit are ignored, so only
         * direct children come back.
         */
        rpc("files/list_folder") { _, arg ->
            listPage(folderAt(arg.string("path") ?: throw BadInput("missing required field 'path'")), 0)
        }
        rpc("files/list_folder/continue") { _, arg ->
            val (folderId, start) = (arg.string("cursor") ?: "").split('|').let { it[0] to it.getOrElse(1) { "0" }.toInt() }
            listPage(store.get(folderId) ?: throw DropboxError("reset/"), start)
        }
        rpc("files/get_metadata") { _, arg -> entry(itemAt(arg.string("path"), "path")) }
        rpc("files/create_folder_v2") { _, arg ->
            val (parent, name) = freeSlot(arg.string("path") ?: "", "path")
            val folder = store.create(name, parent.id, true)
            buildJsonObject {
                putJsonObject("metadata") {
                    put("name", folder.name); put("id", folder.id)
                    put("path_lower", store.pathOf(folder.id).lowercase()); put("path_display", store.pathOf(folder.id))
                }
            }
        }
        rpc("files/delete_v2") { _, arg ->
            val item = itemAt(arg.string("path"), "path_lookup")
            val metadata = entry(item)
            store.update(item.id) { it.copy(trashed = true) }
            buildJsonObject { put("metadata", metadata) }
        }
        rpc("files/permanently_delete") { _, arg ->
            store.delete(itemAt(arg.string("path"), "path_lookup").id)
            JsonPrimitive(null as String?)
        }
        rpc("files/copy_v2") { _, arg -> relocate(arg, copy = true) }
        rpc("files/move_v2") { _, arg -> relocate(arg, copy = false) }
        rpc("files/search_v2") { _, arg -> search(arg) }

        content("files/upload_session/start") { ctx, _ ->
            val sessionId = UUID.randomUUID().toString()
            sessions[sessionId] = store.newUploadFile().apply { writeBytes(ctx.bodyAsBytes()) }
            ctx.jsonResult(buildJsonObject { put("session_id", sessionId) })
        }
        content("files/upload_session/append_v2") { ctx, arg ->
            sessionFile(arg["cursor"]?.jsonObject).appendBytes(ctx.bodyAsBytes())
            ctx.jsonResult(JsonPrimitive(null as String?))
        }
        content("files/upload_session/finish") { ctx, arg ->
            val file = sessionFile(arg["cursor"]?.jsonObject).apply { appendBytes(ctx.bodyAsBytes()) }
            val commit = arg["commit"]?.jsonObject ?: JsonObject(emptyMap())
            val mode = commit["mode"]?.let { (it as? JsonObject)?.string(".tag") ?: (it as? JsonPrimitive)?.content } ?: "add"
            val path = commit.string("path") ?: ""
            val existing = store.findByPath(path)
            // Only overwrite replaces an existing file. Dropbox's update mode is handled like add,
            // and autorename is ignored, so a taken name always gives path/conflict.
            val item = if (existing != null && !existing.isFolder && mode == "overwrite") {
                store.replaceContent(existing.id, file)
            } else {
                val (parent, name) = freeSlot(path, "path")
                store.create(name, parent.id, false, content = file)
            }
            sessions.values.remove(file)
            ctx.jsonResult(entry(item, withTag = false))
        }
        content("files/download") { ctx, arg ->
            val item = itemAt(arg.string("path"), "path")
            if (item.isFolder) throw DropboxError("path/not_file/")
            ctx.header("Dropbox-API-Result", entry(item, withTag = false).toString().asciiEscaped())
            ctx.contentType("application/octet-stream").result(store.content(item.id).readBytes())
        }
    }

    private fun call(ctx: Context, handler: () -> Unit) {
        if (!StubAccessTokens.isValidBearer(ctx.header("Authorization"))) {
            ctx.status(401).jsonResult(buildJsonObject {
                put("error_summary", "invalid_access_token/")
                putJsonObject("error") { put(".tag", "invalid_access_token") }
            })
            return
        }
        try {
            handler()
        } catch (error: BadInput) {
            ctx.status(400).contentType("text/plain").result("Error in call to API function: ${error.message}")
        } catch (error: DropboxError) {
            ctx.status(409).jsonResult(buildJsonObject {
                put("error_summary", error.summary)
                putJsonObject("error") { put(".tag", error.summary.substringBefore('/')) }
            })
        }
    }

    /**
     * Every valid token gets this same fixed account, while Dropbox returns the account that owns
     * the token.
     */
    private fun account() = buildJsonObject {
        put("account_id", "dbid:stand-in-account")
        putJsonObject("name") {
            put("given_name", "Stand-in"); put("surname", "User"); put("familiar_name", "Stand-in")
            put("display_name", "Stand-in User"); put("abbreviated_name", "SU")
        }
        put("email", "user@example.test")
        put("email_verified", true)
        put("disabled", false)
        put("country", "DE")
        put("locale", "en")
        put("is_paired", false)
        putJsonObject("account_type") { put(".tag", "basic") }
        putJsonObject("root_info") { put(".tag", "user"); put("root_namespace_id", "1"); put("home_namespace_id", "1") }
    }

    private fun itemAt(path: String?, errorPrefix: String): StoredItem {
        val item = when {
            path == null -> null
            path.startsWith("id:") -> store.get(path)?.takeIf { !store.isTrashed(it.id) }
            else -> store.findByPath(path)
        }
        return item ?: throw DropboxError("$errorPrefix/not_found/")
    }

    private fun folderAt(path: String): StoredItem = itemAt(path, "path").also { if (!it.isFolder) throw DropboxError("path/not_folder/") }

    /** The folder a new item at path goes into and its name; 409 when the folder is missing or the name is
     * taken (by another item than the one being moved). */
    private fun freeSlot(path: String, errorPrefix: String, movedId: String? = null): Pair<StoredItem, String> {
        val name = path.substringAfterLast('/')
        val parent = folderAt(path.substringBeforeLast('/', ""))
        store.children(parent.id).firstOrNull { it.name.equals(name, ignoreCase = true) && it.id != movedId }?.let {
            throw DropboxError("$errorPrefix/conflict/${if (it.isFolder) "folder" else "file"}/")
        }
        return parent to name
    }

    private fun listPage(folder: StoredItem, start: Int): JsonObject {
        val children = store.children(folder.id)
        return buildJsonObject {
            putJsonArray("entries") { children.drop(start).take(pageSize).forEach { add(entry(it)) } }
            // This cursor holds only the folder id and an offset, so continue just pages through
            // the current children; a Dropbox cursor also reports later changes.
            put("cursor", "${folder.id}|${start + pageSize}")
            put("has_more", start + pageSize < children.size)
        }
    }

    private fun relocate(arg: JsonObject, copy: Boolean): JsonObject {
        val source = itemAt(arg.string("from_path"), "from_lookup")
        // Dropbox refuses to move a folder into itself or its own subfolder and can autorename on
        // a clash; neither happens here.
        val (parent, name) = freeSlot(arg.string("to_path") ?: "", "to", source.id.takeIf { !copy })
        val result = if (copy) store.copy(source.id, parent.id, name) else store.update(source.id) { it.copy(name = name, parentId = parent.id) }
        return buildJsonObject { put("metadata", entry(result)) }
    }

    private fun search(arg: JsonObject): JsonObject {
        val query = arg.string("query") ?: ""
        val under = arg["options"]?.jsonObject?.string("path")?.takeIf { it.isNotEmpty() }?.let { store.pathOf(folderAt(it).id).lowercase() + "/" }
        val found = store.all().filter {
            it.id != store.rootId && it.name.contains(query, ignoreCase = true) &&
                (under == null || store.pathOf(it.id).lowercase().startsWith(under))
        }
        return buildJsonObject {
            // Every match comes in one answer with has_more false, and matching is a plain
            // case-insensitive substring of the name.
            put("has_more", false)
            putJsonArray("matches") {
                found.forEach {
                    add(buildJsonObject {
                        putJsonObject("match_type") { put(".tag", "filename") }
                        putJsonObject("metadata") { put(".tag", "metadata"); put("metadata", entry(it)) }
                    })
                }
            }
        }
    }

    private fun sessionFile(cursor: JsonObject?): File {
        val file = cursor?.string("session_id")?.let { sessions[it] } ?: throw DropboxError("lookup_failed/not_found/")
        val offset = cursor.string("offset")?.toLongOrNull()
        // Dropbox's incorrect_offset error also gives correct_offset; this one does not.
        if (offset != file.length()) throw DropboxError("lookup_failed/incorrect_offset/")
        return file
    }

    private fun entry(item: StoredItem, withTag: Boolean = true) = buildJsonObject {
        if (withTag) put(".tag", if (item.isFolder) "folder" else "file")
        put("name", item.name)
        put("id", item.id)
        put("path_lower", store.pathOf(item.id).lowercase())
        put("path_display", store.pathOf(item.id))
        if (!item.isFolder) {
            put("client_modified", item.modifiedTime)
            put("server_modified", item.modifiedTime)
            // This rev repeats for two versions with the same modifiedTime, while a Dropbox rev
            // names one revision.
            put("rev", item.modifiedTime.filter { it.isDigit() })
            put("size", item.size)
            put("is_downloadable", true)
            put("content_hash", store.dropboxContentHash(item.id))
        }
    }

    /** Dropbox sends JSON in headers with every non-ASCII character escaped. */
    private fun String.asciiEscaped(): String = buildString { this@asciiEscaped.forEach { if (it.code < 128) append(it) else append("\\u%04x".format(it.code)) } }
}
