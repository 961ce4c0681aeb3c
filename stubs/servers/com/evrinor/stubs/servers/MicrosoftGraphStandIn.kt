// Stands in for Microsoft Graph v1.0 (graph.microsoft.com/v1.0), OneDrive part: the calls
// OneDriveRemoteStorageController makes — me/drive, me/drives, sharedWithMe, root, search,
// items (get, children, create folder, content download and upload, upload sessions, rename/move,
// delete to the recycle bin, permanentDelete, copy with its monitor URL) addressed as
// me/drive/... or drives/{driveId}/..., items/{id} or items/{parentId}:/{name}: — over one account
// kept in a StubFileStore. Upload and monitor URLs are pre-authorised (no token, as on Graph);
// everything else needs a Bearer token from StubAccessTokens, else 401.
package com.evrinor.stubs.servers

import io.javalin.Javalin
import io.javalin.http.Context
import io.javalin.http.HandlerType
import java.io.File
import java.net.URLDecoder
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

class MicrosoftGraphStandIn(private val store: StubFileStore) {
    private val driveId = "stubdrive"
    /**
     * $top is ignored, so pages always hold at most 200 items. Graph honours $top on children.
     */
    private val pageSize = 200

    /** An upload session: the bytes so far and where they go. */
    private class UploadSession(val file: File, val parentId: String?, val name: String?, val replacesId: String?)

    private val sessions = ConcurrentHashMap<String, UploadSession>()

    private class GraphError(val status: Int, val code: String, message: String) : Exception(message)

    /** items/{id} or root, an optional ":/{name}:" below it, and an optional action after "/". */
    private val itemAddress = Regex("""^(?:root|items/([^/:]+))(?::/(.+?):)?(?:/(.*))?$""")

    fun register(app: Javalin, basePath: String) {
        app.get("$basePath/me/drive") { ctx -> call(ctx) { ctx.jsonResult(drive()) } }
        app.get("$basePath/me/drives") { ctx -> call(ctx) { ctx.jsonResult(buildJsonObject { putJsonArray("value") { add(drive()) } }) } }
        for (method in listOf(HandlerType.GET, HandlerType.POST, HandlerType.PUT, HandlerType.PATCH, HandlerType.DELETE)) {
            app.addHandler(method, "$basePath/me/drive/<rest>") { ctx ->
                call(ctx) { item(ctx, method, ctx.path().substringAfter("$basePath/me/drive/")) }
            }
            app.addHandler(method, "$basePath/drives/{driveId}/<rest>") { ctx ->
                call(ctx) {
                    if (ctx.pathParam("driveId") != driveId) throw GraphError(404, "itemNotFound", "Drive not found")
                    item(ctx, method, ctx.path().substringAfter("$basePath/drives/").substringAfter('/'))
                }
            }
        }
        app.put("$basePath/stub-upload/{session}") { ctx -> call(ctx, authorized = false) { uploadChunk(ctx) } }
        app.get("$basePath/stub-monitor/{id}") { ctx ->
            ctx.jsonResult(buildJsonObject { put("status", "completed"); put("percentageComplete", 100); put("resourceId", ctx.pathParam("id")) })
        }
    }

    private fun call(ctx: Context, authorized: Boolean = true, handler: () -> Unit) {
        try {
            if (authorized && !StubAccessTokens.isValidBearer(ctx.header("Authorization"))) {
                throw GraphError(401, "InvalidAuthenticationToken", "Access token is empty or invalid.")
            }
            handler()
        } catch (error: GraphError) {
            ctx.status(error.status).jsonResult(buildJsonObject {
                putJsonObject("error") { put("code", error.code); put("message", error.message ?: "") }
            })
        }
    }

    private fun item(ctx: Context, method: HandlerType, rawRest: String) {
        // sharedWithMe always answers an empty list. Graph lists the items other accounts have
        // shared with the user.
        if (rawRest == "sharedWithMe" && method == HandlerType.GET) {
            ctx.jsonResult(buildJsonObject { putJsonArray("value") {} })
            return
        }
        // Names hold no ":" or "/" on OneDrive, so the address can be decoded before it is split.
        val match = itemAddress.find(decode(rawRest)) ?: throw GraphError(400, "invalidRequest", "Unsupported address $rawRest")
        val (id, rawName, action) = match.destructured
        val base = if (id.isEmpty()) store.get(store.rootId)!! else existing(id)
        val name = rawName.takeIf { it.isNotEmpty() }
        val named = name?.let { n -> store.children(base.id).firstOrNull { it.name.equals(n, ignoreCase = true) } }
        when {
            action.startsWith("search(q='") && method == HandlerType.GET -> {
                val query = action.removePrefix("search(q='").removeSuffix("')").replace("''", "'")
                // Only item names are matched here, by a case-insensitive substring. Graph's
                // search also looks at file content and metadata.
                val found = store.all().filter { it.id != store.rootId && it.name.contains(query, ignoreCase = true) }
                ctx.jsonResult(buildJsonObject { putJsonArray("value") { found.forEach { add(itemJson(it)) } } })
            }
            action == "content" && method == HandlerType.PUT -> {
                val file = store.newUploadFile().apply { writeBytes(ctx.bodyAsBytes()) }
                val behavior = ctx.queryParam("@microsoft.graph.conflictBehavior") ?: "replace"
                store(ctx, file, if (name == null) base.id else null, base.id, name, named, behavior)
            }
            action == "createUploadSession" && method == HandlerType.POST -> {
                val behavior = ctx.jsonBody()["item"]?.jsonObject?.string("@microsoft.graph.conflictBehavior") ?: "replace"
                if (named != null && behavior == "fail") throw GraphError(409, "nameAlreadyExists", "The specified item name already exists.")
                val sessionId = UUID.randomUUID().toString()
                sessions[sessionId] = UploadSession(store.newUploadFile().apply { writeBytes(ByteArray(0)) }, base.id, name, if (name == null) base.id else named?.id)
                ctx.jsonResult(buildJsonObject {
                    put("uploadUrl", ctx.fullUrl().substringBefore("/me/drive/").substringBefore("/drives/") + "/stub-upload/$sessionId")
                    put("expirationDateTime", Instant.now().plusSeconds(3600).toString())
                })
            }
            else -> {
                val target = if (name == null) base else named ?: throw GraphError(404, "itemNotFound", "Item not found")
                when {
                    action.isEmpty() && method == HandlerType.GET -> ctx.jsonResult(itemJson(target))
                    action == "children" && method == HandlerType.GET -> {
                        // The $skiptoken here is a plain item offset. For example, the second page
                        // of 450 children has $skiptoken=200 and a nextLink with 400. Graph's skip
                        // tokens are opaque strings.
                        val start = ctx.queryParam("\$skiptoken")?.toIntOrNull() ?: 0
                        val children = store.children(target.id)
                        ctx.jsonResult(buildJsonObject {
                            putJsonArray("value") { children.drop(start).take(pageSize).forEach { add(itemJson(it)) } }
                            if (start + pageSize < children.size) put("@odata.nextLink", ctx.fullUrl().substringBefore('?') + "?\$skiptoken=${start + pageSize}")
                        })
                    }
                    action == "children" && method == HandlerType.POST -> createFolder(ctx, target)
                    action == "content" && method == HandlerType.GET -> {
                        if (target.isFolder) throw GraphError(400, "invalidRequest", "Folders have no content")
                        ctx.contentType("application/octet-stream").result(store.content(target.id).readBytes())
                    }
                    action.isEmpty() && method == HandlerType.PATCH -> update(ctx, target)
                    action.isEmpty() && method == HandlerType.DELETE -> { store.update(target.id) { it.copy(trashed = true) }; ctx.status(204) }
                    action == "permanentDelete" && method == HandlerType.POST -> { store.delete(target.id); ctx.status(204) }
                    action == "copy" && method == HandlerType.POST -> copy(ctx, target)
                    else -> throw GraphError(400, "invalidRequest", "Unsupported call $method $rawRest")
                }
            }
        }
    }

    private fun existing(id: String): StoredItem =
        store.get(id)?.takeIf { !store.isTrashed(it.id) } ?: throw GraphError(404, "itemNotFound", "Item not found")

    private fun decode(raw: String) = URLDecoder.decode(raw.replace("+", "%2B"), Charsets.UTF_8)

    private fun createFolder(ctx: Context, parent: StoredItem) {
        val body = ctx.jsonBody()
        val name = body.string("name") ?: throw GraphError(400, "invalidRequest", "Missing name")
        val behavior = body.string("@microsoft.graph.conflictBehavior") ?: "fail"
        val clash = store.children(parent.id).firstOrNull { it.name.equals(name, ignoreCase = true) }
        if (clash != null && behavior == "fail") throw GraphError(409, "nameAlreadyExists", "The specified item name already exists.")
        // A "rename" conflictBehavior is not honoured. When the name clashes, a second folder of
        // the same name is created, where Graph would pick a new name.
        if (clash != null && behavior == "replace") store.delete(clash.id)
        ctx.status(201).jsonResult(itemJson(store.create(name, parent.id, true)))
    }

    /** Stores uploaded bytes: into replacesId, or as name under parentId (clash handled by conflictBehavior). */
    private fun store(ctx: Context, file: File, replacesId: String?, parentId: String?, name: String?, clash: StoredItem?, behavior: String) {
        val item = when {
            replacesId != null -> store.replaceContent(replacesId, file)
            clash != null && behavior == "fail" -> throw GraphError(409, "nameAlreadyExists", "The specified item name already exists.")
            clash != null && !clash.isFolder -> store.replaceContent(clash.id, file)
            else -> store.create(name!!, parentId!!, false, content = file)
        }
        ctx.status(if (replacesId != null || clash != null) 200 else 201).jsonResult(itemJson(item))
    }

    private fun uploadChunk(ctx: Context) {
        val session = sessions[ctx.pathParam("session")] ?: throw GraphError(404, "itemNotFound", "Upload session not found")
        val range = Regex("""bytes (\d+)-(\d+)/(\d+)""").find(ctx.header("Content-Range") ?: "")
            ?: throw GraphError(400, "invalidRequest", "Missing Content-Range")
        val (first, last, total) = range.destructured
        if (first.toLong() != session.file.length()) throw GraphError(416, "invalidRange", "Expected range starts at ${session.file.length()}")
        session.file.appendBytes(ctx.bodyAsBytes())
        if (last.toLong() + 1 < total.toLong()) {
            ctx.status(202).jsonResult(buildJsonObject {
                put("expirationDateTime", Instant.now().plusSeconds(3600).toString())
                putJsonArray("nextExpectedRanges") { add(JsonPrimitive("${session.file.length()}-")) }
            })
            return
        }
        sessions.remove(ctx.pathParam("session"))
        val clash = session.name?.let { n -> store.children(session.parentId!!).firstOrNull { it.name.equals(n, ignoreCase = true) } }
        store(ctx, session.file, session.replacesId, session.parentId, session.name, clash, "replace")
    }

    /** {name} and/or {parentReference: {id}}. */
    private fun update(ctx: Context, item: StoredItem) {
        val body = ctx.jsonBody()
        val name = body.string("name") ?: item.name
        val parentId = body["parentReference"]?.jsonObject?.string("id") ?: item.parentId!!
        existing(parentId)
        if (store.children(parentId).any { it.name.equals(name, ignoreCase = true) && it.id != item.id }) {
            throw GraphError(409, "nameAlreadyExists", "The specified item name already exists.")
        }
        ctx.jsonResult(itemJson(store.update(item.id) { it.copy(name = name, parentId = parentId) }))
    }

    /** Copies at once; answers 202 with a monitor URL that reports the copy as completed. */
    private fun copy(ctx: Context, item: StoredItem) {
        val body = ctx.jsonBody()
        val parentId = body["parentReference"]?.jsonObject?.string("id") ?: item.parentId!!
        val name = body.string("name") ?: item.name
        existing(parentId)
        if (store.children(parentId).any { it.name.equals(name, ignoreCase = true) }) {
            throw GraphError(409, "nameAlreadyExists", "The specified item name already exists.")
        }
        val copy = store.copy(item.id, parentId, name)
        ctx.header("Location", ctx.fullUrl().substringBefore("/me/drive/").substringBefore("/drives/") + "/stub-monitor/${copy.id}")
        ctx.status(202)
    }

    private fun drive() = buildJsonObject {
        put("id", driveId)
        put("driveType", "personal")
        putJsonObject("owner") { putJsonObject("user") { put("displayName", "Stand-in User"); put("id", "stand-in-user") } }
        putJsonObject("quota") {
            put("total", store.quotaBytes)
            put("used", store.usedBytes())
            put("remaining", store.quotaBytes - store.usedBytes())
            put("deleted", store.usedBytes(trashedOnly = true))
            put("state", "normal")
        }
    }

    private fun itemJson(item: StoredItem): JsonObject = buildJsonObject {
        val isRoot = item.id == store.rootId
        put("id", item.id)
        put("name", item.name)
        // eTag and cTag are both the modification time, so they always change together. On Graph,
        // cTag changes only when the content changes.
        put("eTag", item.modifiedTime)
        put("cTag", item.modifiedTime)
        put("createdDateTime", item.createdTime)
        put("lastModifiedDateTime", item.modifiedTime)
        put("size", item.size)
        putJsonObject("parentReference") {
            put("driveId", driveId)
            put("driveType", "personal")
            if (!isRoot) {
                put("id", item.parentId)
                put("path", "/drive/root:" + store.pathOf(item.parentId!!))
            }
        }
        putJsonObject("fileSystemInfo") { put("createdDateTime", item.createdTime); put("lastModifiedDateTime", item.modifiedTime) }
        if (isRoot) putJsonObject("root") {}
        if (item.isFolder) {
            putJsonObject("folder") { put("childCount", store.children(item.id).size) }
        } else {
            putJsonObject("file") {
                put("mimeType", item.mimeType ?: "application/octet-stream")
                putJsonObject("hashes") { put("quickXorHash", store.quickXorHash(item.id)) }
            }
        }
    }
}
