/*
 * An immutable tree of file items for display, where every change returns a rebuilt tree and
 * existing nodes are never modified. Building any node re-parents its children through init, so
 * one construction copies its whole subtree and gives each child a parent pointer to the new node.
 * Lookups walk the tree depth-first and match on mementoFileItem alone. If more than one child
 * subtree matches, they throw MultipleMatchingNodes. The update functions rebuild only the nodes
 * from the root down to the match, and syncPathsToMementoItem uses them to graft a path from one
 * tree onto another.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.deployment.DeploymentEnvironment
import com.evrinor.common.deployment.confidential
import com.evrinor.common.deployment.selectedEnvironment
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFileItemSerializer
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.utils.logging.Logger
import com.evrinor.utils.logging.LoggerFactory
import com.evrinor.utils.logging.times
import kotlin.collections.ArrayDeque
import kotlin.time.Duration.Companion.minutes
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class PresentableFileItemNode(
    @Transient
    val parent: PresentableFileItemNode? = null,
    @Serializable(with = MementoFileItemSerializer::class)
    val mementoFileItem: MementoFileItem,
    val staleTime: Instant,
    val isLoading: Boolean,
    val isOpen: Boolean,

    var children: List<PresentableFileItemNode>? = null,
) {
    /**
     * Each child is copied with the new parent, and that copy runs this init for its own children,
     * so the re-parenting reaches every level. A node's parent is only consistent with the tree it
     * was built in.
     */
    init {
        // Re-parent the children so they point at this node
        children = children?.map { it.copy(parent = this) }
    }

    /**
     * The block sees each node before its descendants and gets the already rebuilt parent. It
     * returns the new root, which keeps this node's parent.
     */
    fun modifyAll(
        block: (PresentableFileItemNode?, PresentableFileItemNode) -> PresentableFileItemNode
    ): PresentableFileItemNode {
        return applyOnAll(this.parent, this, block)
    }

    suspend fun suspendableModifyAll(block: suspend (PresentableFileItemNode?, PresentableFileItemNode) -> PresentableFileItemNode): PresentableFileItemNode {
        return suspendableApplyOnAll(this.parent, this, block)
    }

    /**
     * Walks the tree depth-first with the deque used as a stack, so each folder's subtree prints
     * before its next sibling folder.
     */
    fun printTree(): String {
        if (selectedEnvironment == DeploymentEnvironment.PRODUCTION) {
            return "Presentable tree is confidential in production enviroment"
        }
        val stringBuilder = StringBuilder()
        val finalList = mutableListOf<PresentableFileItemNode>()
        val root = this
        val deque = ArrayDeque<Pair<Int, PresentableFileItemNode>>()
        deque.add(Pair(0, root))
        while (deque.isNotEmpty()) {
            val current = deque.removeLast()
            // The indentation comes from the depth held in the pair's first value. The root is at
            // depth 0, and each folder pushed below it adds one.
            stringBuilder.append("│ ".times(current.first) + "├─> " + current.second.mementoFileItem.name + " \n")

            // Files are printed right after their folder line, at the same indent with a longer
            // arrow, in children order and without sorting.
            val fileChildren = current.second.children?.filter { it.mementoFileItem is MementoFile }
            fileChildren?.forEach { child ->
                stringBuilder.append("│ ".times(current.first) + "├───> " + child.mementoFileItem.name  + " \n")
            }
            // Folders are sorted by name and then reversed before being pushed, so removeLast pops
            // them alphabetically. For example, B and A are pushed as [B, A], and A is popped
            // first.
            val newItems = current.second.children?.filter{ it.mementoFileItem is MementoFolder }
                ?.map { Pair(current.first + 1, it) }
                ?.sortedBy { it.second.mementoFileItem.name }
                ?.reversed()

            deque.addAll(newItems ?: listOf())

        }

        return stringBuilder.toString()
    }

    /**
     * Only the argument's mementoFileItem is compared, and its other fields are ignored. A match
     * at this node returns at once without searching below it. Otherwise every child is searched,
     * even after a hit, so a duplicate is caught. Returns null when nothing matches.
     */
    fun findNode(timeLimitedFileItemNode: PresentableFileItemNode): PresentableFileItemNode? {
        if (mementoFileItem == timeLimitedFileItemNode.mementoFileItem) {
            return this
        }
        var foundNode: PresentableFileItemNode? = null
        children?.forEach {
            val nodeFoundInChild = it.findNode(timeLimitedFileItemNode)
            if (nodeFoundInChild != null) {
                if (foundNode == null) {
                    foundNode = nodeFoundInChild
                } else {
                    throw MultipleMatchingNodes(timeLimitedFileItemNode.mementoFileItem)
                }
            }
        }
        return foundNode
    }

    /**
     * This works the same as findNode but takes the item directly, and updateNodeByMementoNode
     * follows the same matching rules.
     */
    fun findNodeByMementoNode(mementoFileItem: MementoFileItem): PresentableFileItemNode? {
        if (this.mementoFileItem == mementoFileItem) {
            return this
        }
        var foundNode: PresentableFileItemNode? = null
        children?.forEach {
            val nodeFoundInChild = it.findNodeByMementoNode(mementoFileItem)
            if (nodeFoundInChild != null) {
                if (foundNode == null) {
                    foundNode = nodeFoundInChild
                } else {
                    throw MultipleMatchingNodes(mementoFileItem)
                }

            }
        }
        return foundNode
    }


    /**
     * Returns null when no node matches. Otherwise it returns a copy of this node whose path down
     * to the match is rebuilt around the block's result.
     */
    suspend fun updateNode(
        nodeToFind: PresentableFileItemNode,
        blockToPerformOnFoundNode: suspend (PresentableFileItemNode) -> PresentableFileItemNode
    ): PresentableFileItemNode? {
        if (mementoFileItem == nodeToFind.mementoFileItem) {
            // The block's result replaces the matched node together with everything the block
            // leaves under it.
            return blockToPerformOnFoundNode(this)
        }
        var nodeThatContainedFoundNode: PresentableFileItemNode? = null
        var foundAndUpdatedNode: PresentableFileItemNode? = null
        children?.forEach {
            val nodeFoundInChild = it.updateNode(nodeToFind, blockToPerformOnFoundNode)
            if (nodeFoundInChild != null) {
                if (foundAndUpdatedNode == null) {
                    nodeThatContainedFoundNode = it
                    foundAndUpdatedNode = nodeFoundInChild
                } else {
                    //We should never get here, since the find function already checks that
                    throw MultipleMatchingNodes(nodeToFind.mementoFileItem)
                }
            }
        }
        return if (foundAndUpdatedNode != null) {
            // The old child is removed by equality and the updated one is appended, so the updated
            // child moves to the end. For example, children [A, B, C] with B updated become [A, C,
            // B'].
            copy(children = (children!! - nodeThatContainedFoundNode!!) + foundAndUpdatedNode!!)
        } else {
            null
        }
    }

    /**
     * Follows parent links upward and reverses the list, so the result runs from the topmost
     * reachable ancestor down to this node.
     */
    fun pathToRoot(): List<PresentableFileItemNode> {
        val path = mutableListOf<PresentableFileItemNode>(this)
        var tmpParent = parent

        while (tmpParent != null) {
            path.add(tmpParent)
            tmpParent = tmpParent.parent
        }

        return path.reversed()
    }

    /**
     * Opens the matched node with freshly listed children. Throws NodeNotFound when no node holds
     * that item.
     */
    suspend fun reloadNodeChildrenByMementoNode(nodeToFind: MementoFileItem): PresentableFileItemNode {
        return updateNodeByMementoNode(
            nodeToFind
        ) { it.loadChildren() } ?: throw NodeNotFound(nodeToFind)

    }

    suspend fun updateNodeByMementoNode(
        nodeToFind: MementoFileItem,
        blockToPerformOnFoundNode: suspend (PresentableFileItemNode) -> PresentableFileItemNode
    ): PresentableFileItemNode? {
        if (mementoFileItem == nodeToFind) {
            return blockToPerformOnFoundNode(this)
        }
        var nodeThatContainedFoundNode: PresentableFileItemNode? = null
        var foundAndUpdatedNode: PresentableFileItemNode? = null
        children?.forEach {
            val nodeFoundInChild = it.updateNodeByMementoNode(nodeToFind, blockToPerformOnFoundNode)
            if (nodeFoundInChild != null) {
                if (foundAndUpdatedNode == null) {
                    nodeThatContainedFoundNode = it
                    foundAndUpdatedNode = nodeFoundInChild
                } else {
                    //We should never get here, since the find function already checks that
                    throw MultipleMatchingNodes(nodeToFind)
                }
            }
        }
        return if (foundAndUpdatedNode != null) {
            copy(children = (children!! - nodeThatContainedFoundNode!!) + foundAndUpdatedNode!!)
        } else {
            null
        }
    }

    override fun toString(): String {
        return "Presentable, name: ${mementoFileItem.name.confidential()}, isOpen: $isOpen, has children: ${!children.isNullOrEmpty()}"
    }

    /**
     * Both branches set isOpen and leave isLoading as it was. A file gets an empty list instead of
     * null, so the tree walks find nothing below it.
     */
    suspend fun loadChildren(): PresentableFileItemNode {
        return when(mementoFileItem) {
            is MementoFile -> {
                copy(isOpen = true, children = listOf())
            }
            is MementoFolder -> {
                // Each listed item becomes a closed node that is not loading, has null children
                // and a staleTime two minutes from now. The copy below re-parents these nodes to
                // the returned node.
                val loadedChildren = mementoFileItem.listFileItems().map { child ->
                    PresentableFileItemNode(
                        parent = this,
                        mementoFileItem = child,
                        staleTime = Clock.System.now() + 2.minutes,
                        isLoading = false,
                        isOpen = false
                    )
                }
                copy(isOpen = true, children = loadedChildren)
            }
        }
    }

    /**
     * The parent is left out, so equality never walks upward, and a re-parented copy still equals
     * its original. The updates and applyOnAll depend on this to remove a child by value.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is PresentableFileItemNode) return false
        return this.mementoFileItem == other.mementoFileItem &&
                this.staleTime == other.staleTime &&
                this.isLoading == other.isLoading &&
                this.isOpen == other.isOpen &&
                this.children == other.children
    }

    /**
     * The hash mixes the same fields as equals and also leaves out the parent, so equal nodes hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = mementoFileItem.hashCode()
        result = 31 * result + staleTime.hashCode()
        result = 31 * result + isLoading.hashCode()
        result = 31 * result + isOpen.hashCode()
        result = 31 * result + (children?.hashCode() ?: 0)
        return result
    }

    companion object {
        val logger: Logger = LoggerFactory.createLogger("PresentableFileItemNode")

        /**
         * The block runs first, and the recursion then follows the children of the block's output,
         * not those of the original node.
         */
        fun applyOnAll(
            parent: PresentableFileItemNode?,
            current: PresentableFileItemNode,
            block: (PresentableFileItemNode?, PresentableFileItemNode) -> PresentableFileItemNode
        ): PresentableFileItemNode {
            val applied = block.invoke(parent, current)
            if (applied.children == null) {
                return applied
            }

            var accumulator = applied
            for (child in applied.children!!) {
                val newChild = applyOnAll(accumulator, child, block)
                // Each child is removed and its result appended, which keeps the order when there
                // are no duplicates. For example, [A, B, C] becomes [B, C, A'], then [C, A', B'],
                // then [A', B', C'].
                accumulator = accumulator.copy(children = accumulator.children!!.minus(child).plus(newChild))
            }
            return accumulator
        }

        /**
         * This is the suspending form of applyOnAll, with the same order of visits and the same
         * rebuilding of children.
         */
        suspend fun suspendableApplyOnAll(
            parent: PresentableFileItemNode?,
            current: PresentableFileItemNode,
            block: suspend (PresentableFileItemNode?, PresentableFileItemNode) -> PresentableFileItemNode
        ): PresentableFileItemNode {
            val applied = block.invoke(parent, current)
            if (applied.children == null) {
                return applied
            }

            var accumulator = applied
            for (child in applied.children!!) {
                val newChild = suspendableApplyOnAll(accumulator, child, block)
                accumulator = accumulator.copy(children = accumulator.children!!.minus(child).plus(newChild))
            }
            return accumulator
        }

        /**
         * Both trees are searched for the destination folder's parent, or for the folder itself
         * when it has no parent, and each hit is turned into a root-first path. A missing node
         * gives an empty path.
         */
        suspend fun syncPathsToMementoItem(
            originTree: PresentableFileItemNode,
            destinationTree: PresentableFileItemNode,
            destinationFolder: MementoFolder
        ): PresentableFileItemNode {
            val foldersPath = try {
                destinationTree.findNodeByMementoNode(destinationFolder.parent ?: destinationFolder)?.pathToRoot() ?: listOf()
            } catch (found: NodeNotFound) {
                listOf()
            }
            val actionFoldersPath = try {
                originTree.findNodeByMementoNode(destinationFolder.parent ?: destinationFolder)?.pathToRoot() ?: listOf()
            } catch (found: NodeNotFound) {
                listOf()
            }

            // Grafting happens only when the origin path is longer. For example, origin [root, A,
            // B] and an empty destination path: the root is dropped, A replaces any same-item
            // child under its parent, and then B goes under A. Going root-first ensures each
            // parent has been inserted before its child.
            if (actionFoldersPath.size > foldersPath.size) {
                logger.debug("Syncing maps")
                var accumulator = destinationTree
                for (actionNode in actionFoldersPath.drop(1)) {
                    accumulator = accumulator.updateNodeByMementoNode(
                        actionNode.mementoFileItem.parent!!
                    ) { foundNode ->
                        foundNode.copy(
                            children = (foundNode.children ?: listOf())
                                .filterNot { it.mementoFileItem == actionNode.mementoFileItem } + actionNode
                        )
                    }!!
                }
                return accumulator
            } else {
                return destinationTree
            }
        }
    }
}
