/*
 * Renders the file browser's composables headless in an ImageComposeScene and drives them with
 * synthetic pointer events, then checks the selection state or the actions they produce. Every
 * test builds its scene through `scene`. That helper supplies a communicator that appends each
 * sent Action to a list, along with the shared FileBrowserUiState. The tests read that list or
 * state, in most cases after the scene is closed. The fixture tree of a root, a subfolder with one
 * nested file and two more files gives fixed 40 px rows, so taps pick rows by their y coordinate.
 * Each tap renders after every event.
 */
package com.evrinor.memento.client.compose.screens.file_browser

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerKeyboardModifiers
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.evrinor.common.client.compose.EvriNorTextStyles
import com.evrinor.common.client.compose.StateMachineCommunicator
import com.evrinor.common.client.compose.stateMachineCommunicatorLocal
import com.evrinor.common.client.compose.util.currentDragInformation
import com.evrinor.common.statemachine.Action
import com.evrinor.memento.client.common.statemachine.storage.PresentableFileItemNode
import com.evrinor.memento.client.common.statemachine.storage.RequestFileTransferValidation
import com.evrinor.memento.client.common.statemachine.storage.SortBy
import com.evrinor.memento.client.common.statemachine.storage.StorageProviderVisible
import com.evrinor.memento.client.common.statemachine.storage.TransferOperationType
import com.evrinor.memento.client.common.statemachine.storage.UserFileStorageState
import com.evrinor.memento.client.compose.screens.file_browser.file_action_dialog.MoveOrCopyActionDialog
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileBrowserLocalProviders
import com.evrinor.memento.client.compose.screens.file_browser.file_browser_screens.FileItemList
import com.evrinor.memento.common.components.IndividualStorageState
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.localization.initializeMementoStrings
import com.evrinor.memento.common.model.files.FakeMementoFileLocation
import com.evrinor.memento.common.model.files.MementoFile
import com.evrinor.memento.common.model.files.MementoFileItem
import com.evrinor.memento.common.model.files.MementoFolder
import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.datetime.Instant

/**
 * Rules that live in the file browser's screens, run headless: the shift-click range of the file
 * list, the copy dialog's transfer request and its loading of a storage not yet shown.
 */
class FileBrowserScreenRulesTest {

    /**
     * Init blocks and property initializers run in declaration order, so the strings and font are
     * set before the fixtures below and before any scene composes.
     */
    init {
        initializeMementoStrings()
        EvriNorTextStyles.evrinorFont = FontFamily.Default
    }

    private val storageId = "local-1"
    private val root = MementoFolder(storageId, name = "root", location = FakeMementoFileLocation("/", storageId))
    private val folder = MementoFolder(storageId, name = "b-folder", location = FakeMementoFileLocation("/b-folder", storageId), parent = root)
    /**
     * Each file's location id is its parent location's file id with "/" and the file name
     * appended, so files under b-folder extend "/b-folder".
     */
    private fun file(name: String, parent: MementoFolder) =
        MementoFile(storageId, name = name, size = 1u, location = FakeMementoFileLocation(parent.location.provideFileId() + "/" + name, storageId), parent = parent)
    private val inner = file("inner.txt", folder)
    private val a = file("a.txt", root)
    private val c = file("c.txt", root)
    /**
     * One fixed instant is used as the staleTime of every node, so nodes built from the same item
     * compare equal.
     */
    private val stale = Instant.fromEpochSeconds(2_000_000_000)
    /**
     * isOpen follows from children being non-null, so any list, even an empty one, gives an open
     * folder, while leaves get null. For example, node(folder, listOf()) in the copy test is open
     * with no children.
     */
    private fun node(item: MementoFileItem, children: List<PresentableFileItemNode>? = null) =
        PresentableFileItemNode(mementoFileItem = item, staleTime = stale, isLoading = false, isOpen = children != null, children = children)
    // Shown as: root, b-folder, inner.txt, a.txt, c.txt (40 px rows at density 1)
    private val tree = node(root, listOf(node(folder, listOf(node(inner))), node(a), node(c)))

    /**
     * Density 1 makes dp equal pixels, which the tap offsets rely on. The communicator lambda
     * records every action in `sent`, in the order it was sent.
     */
    private fun scene(
        sent: MutableList<Action>,
        uiState: MutableState<FileBrowserLocalProviders.FileBrowserUiState>,
        content: @Composable () -> Unit
    ) = ImageComposeScene(900, 700, Density(1f)) {
        CompositionLocalProvider(
            stateMachineCommunicatorLocal provides StateMachineCommunicator { sent += it },
            FileBrowserLocalProviders.FileBrowserScreenStateProvider provides uiState,
        ) { content() }
    }

    // The tree's file list as the storage column shows it
    private fun fileListScene(uiState: MutableState<FileBrowserLocalProviders.FileBrowserUiState>): ImageComposeScene {
        // The same tree is passed to FileItemList directly and is also held in the storage state's
        // loadedFoldersMap under the one storage id.
        val storageState = mutableStateOf(UserFileStorageState(availableStorageIds = listOf(storageId), loadedFoldersMap = mapOf(storageId to tree)))
        return scene(mutableListOf(), uiState) {
            FileItemList(tree, SortBy.BY_NAME, storageState, false, 400.dp, 0, 0uL, null, null) {}
        }
    }

    /** Each event is rendered before the next, so the pointer handlers waiting for it run first. */
    private fun ImageComposeScene.tap(position: Offset, keyboardModifiers: PointerKeyboardModifiers = PointerKeyboardModifiers()) {
        // The Move comes first so the pointer is at the position before the press. Rendering after
        // each event lets handlers react before the next one arrives.
        for (type in listOf(PointerEventType.Move, PointerEventType.Press, PointerEventType.Release)) {
            sendPointerEvent(type, position, keyboardModifiers = keyboardModifiers)
            render()
        }
    }

    @Test
    fun shiftClickSelectsTheRangeUnderTheAnchorsParentOnly() {
        val uiState = mutableStateOf(FileBrowserLocalProviders.FileBrowserUiState())
        val scene = fileListScene(uiState)
        try {
            // The first render lays out the rows before any tap.
            scene.render()
            // Plain click on b-folder (row 1) anchors the range, shift click on c.txt (row 4) ends it.
            scene.tap(Offset(100f, 60f))
            // Row 1 spans y 40 to 80, so a plain tap at 60 selects only b-folder.
            assertEquals(setOf<MementoFileItem>(folder), uiState.value.filesAndFoldersSelectedForAction)
            val shift = PointerKeyboardModifiers(isShiftPressed = true)
            // y 180 falls in row 4 (160 to 200), which is c.txt.
            scene.tap(Offset(100f, 180f), shift)
        } finally {
            // Closing in finally releases the scene even when an assertion inside the try fails.
            scene.close()
        }
        // inner.txt lies inside the range but under another parent
        assertEquals(setOf<MementoFileItem>(folder, a, c), uiState.value.filesAndFoldersSelectedForAction)
    }

    @Test
    fun aSlowDragKeepsTheTrackedPositionUnderThePointer() {
        val uiState = mutableStateOf(FileBrowserLocalProviders.FileBrowserUiState())
        val scene = fileListScene(uiState)
        try {
            scene.render()
            // a.txt (row 3) is selected, then dragged down in half-pixel steps as a precise pointer reports them
            scene.tap(Offset(100f, 140f))
            // The tap detector's double-tap wait runs out first, so no timeout of it races the drag
            Thread.sleep(600)
            scene.sendPointerEvent(PointerEventType.Press, Offset(100f, 140f))
            scene.render()
            // Each step adds half a pixel, so step 40 is at y 160 (20 px down) and step 100 is at
            // y 190 (50 px down).
            fun moveTo(step: Int) {
                scene.sendPointerEvent(PointerEventType.Move, Offset(100f, 140f + step / 2f))
                scene.render()
            }
            // Past the drag slop after 20 px, then 30 px more
            (1..40).forEach(::moveTo)
            // currentDragInformation is process-wide state, read here once the drag is under way
            // after 20 px.
            val started = currentDragInformation.mutablePositionInWindow.positionInWindowY
            (41..100).forEach(::moveTo)
            // Steps 41 to 100 move the pointer 30 px more, so the tracked y must have grown by 30,
            // within half a pixel.
            assertEquals(started + 30f, currentDragInformation.mutablePositionInWindow.positionInWindowY, 0.5f)
            // The release is sent at y 190, the last move position.
            scene.sendPointerEvent(PointerEventType.Release, Offset(100f, 190f))
            scene.render()
        } finally {
            scene.close()
        }
    }

    @Test
    fun copyDialogAsksToValidateTheSelectionIntoThePickedFolder() {
        val selection = setOf<MementoFileItem>(a, c)
        // The selection is already in the UI state when the dialog opens, matching what the dialog
        // is given.
        val uiState = mutableStateOf(FileBrowserLocalProviders.FileBrowserUiState(filesAndFoldersSelectedForAction = selection))
        val storageState = mutableStateOf(
            UserFileStorageState(
                availableStorageIds = listOf(storageId),
                individualStorageStates = mapOf(storageId to IndividualStorageState(storageId, "Local", SupportedStorageProviderType.LOCAL, 0u, 0u)),
                loadedFoldersActionMap = mapOf(storageId to node(root, listOf(node(folder, listOf()))))
            )
        )
        val sent = mutableListOf<Action>()
        val scene = scene(sent, uiState) {
            MoveOrCopyActionDialog(storageState, selection, FileAction.COPY, Modifier)
        }
        try {
            // The list takes its width on the first layout, so its rows settle on the second.
            scene.render()
            scene.render()
            // This collects unmerged semantics nodes whose Text contains exactly this string and
            // returns the centre of the lowest one on screen. That is how the Copy button is
            // picked over the title of the same text.
            fun centerOf(text: String) = scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(mergingEnabled = false) }
                .filter { node -> node.config.getOrElseNullable(SemanticsProperties.Text) { null }?.any { it.text == text } == true }
                .maxBy { it.boundsInRoot.top }.boundsInRoot.center
            // The folder row, then the dialog's Copy button (below the "Copy" title)
            scene.tap(centerOf("b-folder"))
            scene.tap(centerOf(MementoStrings.mementoFileBrowserScreenStrings.copy))
        } finally {
            scene.close()
        }
        // Exactly one action must have been sent: the transfer request with the whole selection
        // and b-folder as its target.
        assertEquals(listOf<Action>(RequestFileTransferValidation(TransferOperationType.COPY, selection, folder)), sent)
    }

    @Test
    fun copyDialogAsksForTheRootOfAStorageWhoseColumnWasNeverShown() {
        // No loadedFoldersActionMap is given, so the dialog has no tree for the storage.
        val storageState = mutableStateOf(
            UserFileStorageState(
                availableStorageIds = listOf(storageId),
                individualStorageStates = mapOf(storageId to IndividualStorageState(storageId, "Local", SupportedStorageProviderType.LOCAL, 0u, 0u))
            )
        )
        val sent = mutableListOf<Action>()
        val scene = scene(sent, mutableStateOf(FileBrowserLocalProviders.FileBrowserUiState())) {
            MoveOrCopyActionDialog(storageState, setOf(a), FileAction.COPY, Modifier)
        }
        try {
            scene.render()
            // Two renders mirror the copy test's layout settling. The list below proves only one
            // action came out of them.
            scene.render()
        } finally {
            scene.close()
        }
        // Only the visibility action for the storage is sent, and no transfer request.
        assertEquals(listOf<Action>(StorageProviderVisible(storageId)), sent)
    }
}
