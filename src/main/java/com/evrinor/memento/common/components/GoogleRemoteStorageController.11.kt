package com.evrinor.memento.common.components

import com.evrinor.common.util.fixedClone
import com.evrinor.common.util.retryBlock
import com.evrinor.memento.common.components.google.GoogleDriveFile
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.model.files.MementoSearchResult
import com.evrinor.utils.logging.Logger
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.appendPathSegments
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

class GoogleRemoteStorageController : RemoteStorageController {
    private val logger = Logger("GoogleRemoteStorageController")

    private val preparedUrlBuilder: URLBuilder = URLBuilder().apply {
        protocol = URLProtocol.HTTPS
        host = "www.googleapis.com"
    }

    internal suspend fun MementoSearchResult.toMementoFileItem(
        searchResultGoogleDriveFile: GoogleDriveFile,
        mutableTreeCache: MutableGoogleTreeStructureNode,
    ): MementoFileItem? {
        val root = mutableTreeCache
        val searchResultGoogleId = this.resultLocation.provideFileId()
        val searchResultParentGoogleId = this.parentLocation.provideFileId()
        //Found item in local tree
        root.findNodeByGoogleIdByWalkingDown(searchResultGoogleId)?.let {
            return it.mementoFileItem
        }
        //Found item parent in local tree
        root.findNodeByGoogleIdByWalkingDown(searchResultParentGoogleId)?.let {
            val parentFolder = it.mementoFileItem as MementoFolder
            // Drive marks folders only by this mime type; anything else becomes a file.
            if (searchResultGoogleDriveFile.mimeType == "application/vnd.google-apps.folder") {
                return searchResultGoogleDriveFile.toMementoFolder(parentFolder)
            } else {
                return searchResultGoogleDriveFile.toMementoFile(parentFolder)
            }
        }
        //We need to make whole tree up to current item, or up to an item in local tree
        //We assume that we will have to go down no more than 100 folders
        var currentId = searchResultGoogleId

        var counter = 0u
        val pathFiles = mutableListOf<GoogleDriveFile>()
        // Each step fetches one item and moves to its first parent; after 100 steps without
        // reaching a node already in the tree, a RuntimeException is thrown.
        while (counter < 100u) {
            //TODO: We shouldn't go higher than alleged start path


            val urlBuilder = preparedUrlBuilder.fixedClone().apply {
                // Each step fetches only the fields needed to build a node and to keep walking up.
                appendPathSegments("files/$currentId")
                parameters.append(
                    "fields",
                    "id,name,mimeType,size,parents,shared"
                )
            }
            // Transient fetch failures are retried while retryCheck accepts the error, and each
            // retry is logged.
            val currentFileItemJson: GoogleDriveFile = retryBlock(
                { fetchFileJson(urlBuilder) },
                { retryCheck(it) },
            ) { error ->
                logger.debug("Retrying fetchFileJson, error: $error")
            }
            // A Drive item may have several parents, so every parent already present in the local
            // tree gets its own copy of the node.
            val foundParents = mutableListOf<MutableGoogleTreeStructureNode>()
            currentFileItemJson.parents?.forEach { parent ->
                root.findNodeByGoogleIdByWalkingDown(parent)?.let {
                    foundParents.add(it)
                }
            }
            if (foundParents.isNotEmpty()) {
                //We have found some parents up the tree
                foundParents.forEach { foundParent ->
                    val parentFolder = foundParent.mementoFileItem as MementoFolder
                    //We build a list of parents up to a existing parent in our tree
                    val currentFile = if (currentFileItemJson.mimeType == "application/vnd.google-apps.folder") {
                        currentFileItemJson.toMementoFolder(parentFolder)
                    } else {
                        currentFileItemJson.toMementoFile(parentFolder)
                    }
                    val newNode = MutableGoogleTreeStructureNode(
                        foundParent,
                        currentFileItemJson.name!!,
                        currentFileItemJson.id!!,
                        currentFile is MementoFolder,
                        currentFile
                    )
                    root.attachChildToNodeByGoogleId(foundParent.googleId, newNode)
                    var currentParent: MementoFileItem? = newNode.mementoFileItem
                    // Reversing turns the path from search result upward into root-downward order,
                    // so each entry is built under the one attached just before it. It runs inside
                    // the per-parent loop, so a second found parent reverses the list back.
                    pathFiles.reverse()
                    pathFiles.forEach { pathFile ->
                        val item = if (pathFile.mimeType == "application/vnd.google-apps.folder") {
                            pathFile.toMementoFolder(currentParent as MementoFolder)
                        } else {
                            pathFile.toMementoFile(currentParent as MementoFolder)
                        }
                        val parentNode =
                            root.findNodeByGoogleIdByWalkingDown((currentParent as MementoFileItem).location.provideFileId())
                        val pathNode = MutableGoogleTreeStructureNode(
                            parentNode,
                            pathFile.name!!,
                            pathFile.id!!,
                            item is MementoFolder,
                            item
                        )

                        currentParent = pathNode.mementoFileItem

                        // Path nodes attach under their first Drive parent, which after the
                        // reversal is the node attached in the previous step.
                        root.attachChildToNodeByGoogleId(pathFile.parents!![0], pathNode)

                    }

                }
                // The search result must be in the tree by now, either as the fetched item itself
                // or as the last attached path entry.
                val node = root.findNodeByGoogleIdByWalkingDown(searchResultGoogleId)!!
                logger.debug("Full path count ${node.countToRoot()}, while we did $counter steps")
                return node.mementoFileItem
            } else {
                pathFiles.add(currentFileItemJson)
                currentId =
                    currentFileItemJson.parents?.first()!!
                counter++
            }
        }
        throw RuntimeException("Counldn't convert search result to memento file item")
    }

    override suspend fun search(startingPath: String?, query: String): Flow<MementoFileItem> {
        return channelFlow {
            searchFlowBlock(query).invoke(this)
        }
    }

    /**
     * Recurses depth first, one listFiles call per folder, returning a copy of the folder with
     * fully resolved children.
     */
    suspend fun buildFileTree(folder: MementoFolder): MementoFolder {
        val unresolvedChildren = listFiles(folder)

        val resolvedChildren = unresolvedChildren.map {
            when (it) {
                is MementoFile -> it
                is MementoFolder -> {
                    buildFileTree(it)
                }
            }
        }

        return folder.copy(children = resolvedChildren)
    }

    /**
     * Builds the subtree of parent from one flat listing by matching parent ids.
     */
    private fun processChildren(fileList: List<GoogleDriveFile>, parent: MementoFolder): MementoFolder {
        // Items with several parents are logged and left out, since a child must sit under exactly
        // one folder.
        fileList.filter { (it.parents?.size ?: 0) > 1 }.forEach {
            logger.debug("Multiparent $it")
        }
        val fileItemList = fileList.filter { (it.parents?.size ?: 0) == 1 }
            .filter { it.parents!!.single() == parent.location.provideFileId() }
            .map { googleDriveFile ->
                if (googleDriveFile.mimeType == "application/vnd.google-apps.folder") {
                    processChildren(
                        fileList,
                        googleDriveFile.toMementoFolder(parent, isShared = googleDriveFile.shared ?: false)
                    )
                } else {
                    googleDriveFile.toMementoFile(parent, isShared = googleDriveFile.shared ?: false)
                }
            }
        // A copy is returned; the given parent is left unchanged.
        return parent.copy(children = fileItemList)
    }
}
