// Stands in for Google Drive API v3 (www.googleapis.com/drive/v3 and /upload/drive/v3): the calls
// GoogleRemoteStorageController makes — about, drives, files get/list/create/update/delete/copy,
// alt=media downloads and resumable uploads (308 per chunk) — over one account kept in a
// StubFileStore. Every call but the chunk PUTs (authorised by their upload_id, as on Drive) needs a
// Bearer token from StubAccessTokens, else 401.
package com.evrinor.stubs.servers

import io.javalin.Javalin
import io.javalin.http.Context
import io.javalin.http.HandlerType
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class GoogleDriveStandIn(private val store: StubFileStore) {
    private val folderMimeType = "application/vnd.google-apps.folder"
    private val pageSize = 100

    /** A resumable upload: the bytes so far, and the metadata or the file it replaces. */
    private class UploadSession(val file: File, val name: String?, val parentId: String?, val mimeType: String?, val replacesId: String?)

    private val sessions = ConcurrentHashMap<String, UploadSession>()

    fun register(app: Javalin, basePath: String, uploadApp: Javalin, uploadBasePath: String) {
        app.get("$basePath/about") { ctx -> authorized(ctx) { about(ctx) } }
        /**
         * The drives list here is always empty, while Drive v3 lists the user's shared drives.
         */
        app.get("$basePath/drives") { ctx -> authorized(ctx) { ctx.jsonResult(buildJsonObject { putJsonArray("drives") {} }) } }
        app.get("$basePath/files") { ctx -> authorized(ctx) { list(ctx) } }
        app.post("$basePath/files") { ctx -> authorized(ctx) { createFromMetadata(ctx) } }
        app.get("$basePath/files/{id}") { ctx -> authorized(ctx) { withItem(ctx) { get(ctx, it) } } }
        app.patch("$basePath/files/{id}") { ctx -> authorized(ctx) { withItem(ctx) { update(ctx, it) } } }
        app.delete("$basePath/files/{id}") { ctx -> authorized(ctx) { withItem(ctx) { store.delete(it.id); ctx.status(204) } } }
        app.post("$basePath/files/{id}/copy") { ctx -> authorized(ctx) { withItem(ctx) { copy(ctx, it) } } }
        uploadApp.post("$uploadBasePath/files") { ctx -> upload(ctx, null) }
        uploadApp.put("$uploadBasePath/files") { ctx -> upload(ctx, null) }
        for (method in listOf(HandlerType.PATCH, HandlerType.PUT, HandlerType.POST)) {
            uploadApp.addHandler(method, "$uploadBasePath/files/{id}") { ctx -> upload(ctx, ctx.pathParam("id")) }
        }
    }

    private fun authorized(ctx: Context, handler: () -> Unit) {
        if (StubAccessTokens.isValidBearer(ctx.header("Authorization"))) handler()
        else error(ctx, 401, "Request had invalid authentication credentials.", "authError")
    }

    private fun withItem(ctx: Context, handler: (StoredItem) -> Unit) {
        val id = ctx.pathParam("id").let { if (it == "root") store.rootId else it }
        val item = store.get(id)
        if (item == null) error(ctx, 404, "File not found: $id.", "notFound") else handler(item)
    }

    /**
     * The fields parameter is ignored here, while Drive v3 refuses about.get without it.
     */
    private fun about(ctx: Context) = ctx.jsonResult(buildJsonObject {
        put("kind", "drive#about")
        putJsonObject("user") { put("kind", "drive#user"); put("displayName", "Stand-in User"); put("emailAddress", "user@example.test"); put("me", true) }
        putJsonObject("storageQuota") {
            put("limit", store.quotaBytes.toString())
            put("usage", store.usedBytes().toString())
            put("usageInDrive", store.usedBytes().toString())
            put("usageInDriveTrash", store.usedBytes(trashedOnly = true).toString())
        }
        put("canCreateDrives", false)
        put("canCreateTeamDrives", false)
    })

    /** Queries: "<id> in parents" (quoted or not), "sharedWithMe=true", "name contains '<text>'" / "fullText contains '<text>'". */
    private fun list(ctx: Context) {
        val q = ctx.queryParam("q") ?: ""
        val parent = Regex("""'?([^'()\s]+)'?\s+in\s+parents""").find(q)?.groupValues?.get(1)
        val contains = Regex("""(?:name|fullText)\s+contains\s+'((?:[^'\\]|\\.)*)'""").find(q)?.groupValues?.get(1)?.replace("\\'", "'")
        // Only the listed query forms are read, and any other term, such as trashed = false or a
        // mimeType filter, is ignored, so trashed items are listed too; Drive v3 applies the whole
        // query.
        val found = when {
            q.replace(" ", "").contains("sharedWithMe=true") -> emptyList()
            parent != null -> store.children(if (parent == "root") store.rootId else parent)
            contains != null -> store.all().filter { it.id != store.rootId && it.name.contains(contains, ignoreCase = true) }
            else -> store.all().filter { it.id != store.rootId }
        }
        // The page token is a plain offset and the page size is always 100, ignoring the pageSize
        // parameter, while Drive v3 gives opaque tokens and honours pageSize up to 1000.
        val start = ctx.queryParam("pageToken")?.toIntOrNull() ?: 0
        val page = found.drop(start).take(pageSize)
        ctx.jsonResult(buildJsonObject {
            put("kind", "drive#fileList")
            if (start + pageSize < found.size) put("nextPageToken", (start + pageSize).toString())
            put("incompleteSearch", false)
            putJsonArray("files") { page.forEach { add(fileJson(it)) } }
        })
    }

    /** An empty file or a folder from {name, mimeType, parents}. */
    private fun createFromMetadata(ctx: Context) {
        val metadata = ctx.jsonBody()
        val mimeType = metadata.string("mimeType")
        val item = store.create(metadata.string("name") ?: "Untitled", parentOf(metadata), mimeType == folderMimeType, mimeType)
        ctx.jsonResult(fileJson(item))
    }

    private fun get(ctx: Context, item: StoredItem) {
        if (ctx.queryParam("alt") == "media") {
            if (item.isFolder) return error(ctx, 403, "Only files with binary content can be downloaded.", "fileNotDownloadable")
            ctx.contentType(item.mimeType ?: "application/octet-stream").result(store.content(item.id).readBytes())
        } else {
            ctx.jsonResult(fileJson(item))
        }
    }

    /** {trashed} and {name}, with addParents/removeParents as query parameters. */
    private fun update(ctx: Context, item: StoredItem) {
        val body = ctx.jsonBody()
        // removeParents is ignored and addParents replaces the single parent, while Drive v3 adds
        // and removes parents as named.
        val newParent = ctx.queryParam("addParents")
        val updated = store.update(item.id) { current ->
            current.copy(
                name = body.string("name") ?: current.name,
                trashed = (body["trashed"] as? JsonPrimitive)?.booleanOrNull ?: current.trashed,
                parentId = newParent ?: current.parentId,
            )
        }
        ctx.jsonResult(fileJson(updated))
    }

    private fun copy(ctx: Context, item: StoredItem) {
        if (item.isFolder) return error(ctx, 403, "Folders cannot be copied.", "cannotCopyFile")
        val body = ctx.jsonBody()
        ctx.jsonResult(fileJson(store.copy(item.id, parentOf(body) ?: item.parentId ?: store.rootId, body.string("name") ?: "Copy of ${item.name}")))
    }

    /** Starts a resumable session (uploadType=resumable, no upload_id) or takes one chunk of it. */
    private fun upload(ctx: Context, fileId: String?) {
        val uploadId = ctx.queryParam("upload_id")
        if (uploadId == null) {
            if (!StubAccessTokens.isValidBearer(ctx.header("Authorization"))) return error(ctx, 401, "Request had invalid authentication credentials.", "authError")
            if (fileId != null && store.get(fileId) == null) return error(ctx, 404, "File not found: $fileId.", "notFound")
            val metadata = ctx.jsonBody()
            val sessionId = UUID.randomUUID().toString()
            sessions[sessionId] = UploadSession(store.newUploadFile().apply { writeBytes(ByteArray(0)) }, metadata.string("name"), parentOf(metadata), metadata.string("mimeType"), fileId)
            ctx.header("X-GUploader-UploadID", sessionId)
            ctx.header("Location", ctx.fullUrl().substringBefore('?') + "?uploadType=resumable&upload_id=$sessionId")
            ctx.status(200)
            return
        }
        val session = sessions[uploadId] ?: return error(ctx, 404, "Upload session not found.", "notFound")
        val range = Regex("""bytes (\d+)-(\d+)/(\d+)""").find(ctx.header("Content-Range") ?: "")
            ?: return error(ctx, 400, "Missing Content-Range.", "badRequest")
        val (first, last, total) = range.destructured
        if (first.toLong() != session.file.length()) return error(ctx, 400, "Chunk starts at $first, expected ${session.file.length()}.", "badRequest")
        session.file.appendBytes(ctx.bodyAsBytes())
        if (last.toLong() + 1 < total.toLong()) {
            ctx.header("Range", "bytes=0-${session.file.length() - 1}")
            ctx.status(308)
            return
        }
        sessions.remove(uploadId)
        val item = if (session.replacesId != null) store.replaceContent(session.replacesId, session.file)
        else store.create(session.name ?: "Untitled", session.parentId ?: store.rootId, false, session.mimeType, session.file)
        ctx.jsonResult(fileJson(item))
    }

    private fun parentOf(metadata: JsonObject): String? =
        (metadata["parents"]?.jsonArray?.firstOrNull()?.jsonPrimitive?.contentOrNull ?: metadata.string("parentId"))
            ?.let { if (it == "root") store.rootId else it }

    /**
     * Every field is always sent and the fields parameter is ignored, while Drive v3 sends only a
     * default few unless fields names more; shared and ownedByMe are fixed here.
     */
    private fun fileJson(item: StoredItem) = buildJsonObject {
        put("kind", "drive#file")
        put("id", item.id)
        put("name", if (item.id == store.rootId) "My Drive" else item.name)
        put("mimeType", if (item.isFolder) folderMimeType else item.mimeType ?: "application/octet-stream")
        if (item.parentId != null) putJsonArray("parents") { add(JsonPrimitive(item.parentId)) }
        put("trashed", item.trashed)
        put("explicitlyTrashed", item.trashed)
        put("shared", false)
        put("ownedByMe", true)
        put("createdTime", item.createdTime)
        put("modifiedTime", item.modifiedTime)
        if (!item.isFolder) {
            put("size", item.size.toString())
            put("sha256Checksum", store.sha256Hex(item.id))
        }
    }

    private fun error(ctx: Context, status: Int, message: String, reason: String) {
        ctx.status(status).jsonResult(buildJsonObject {
            putJsonObject("error") {
                put("code", status)
                put("message", message)
                putJsonArray("errors") { add(buildJsonObject { put("message", message); put("reason", reason) }) }
            }
        })
    }
}

internal fun Context.jsonBody(): JsonObject = body().takeIf { it.isNotBlank() }?.let { standInJson.parseToJsonElement(it) as? JsonObject } ?: JsonObject(emptyMap())

internal fun JsonObject.string(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

internal fun Context.jsonResult(value: JsonElement): Context = contentType("application/json").result(value.toString())
