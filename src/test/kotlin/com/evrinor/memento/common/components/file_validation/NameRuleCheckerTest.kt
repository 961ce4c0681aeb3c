/*
 * Checks NameRuleChecker built from the Windows rule sets in LocalStorageController.NamingRules. A
 * valid name gives no problems. A reserved name with an extension and different case is still
 * forbidden. A name that breaks several rules gets one problem per rule, in a fixed order. The
 * second test runs fileNameIsUnique against a real folder on a temp drive, once with each setting
 * of ignoreCapitalisation.
 */
package com.evrinor.memento.common.components.file_validation

import com.evrinor.memento.common.components.LocalDrive
import com.evrinor.memento.common.components.LocalStorageController
import com.evrinor.memento.common.components.LocalStorageController.NamingRules
import com.evrinor.memento.common.localization.initializeMementoStrings
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlinx.coroutines.runBlocking

/**
 * The Windows naming rules the local storage applies, and the uniqueness check against a folder.
 */
class NameRuleCheckerTest {
    private val windows = NameRuleChecker(
        NamingRules.forbiddenCharactersWindows, NamingRules.forbiddenEndingCharactersWindows,
        NamingRules.reservedFileNamesWindows, SupportedPlatforms.WINDOWS
    )

    @Test
    fun windowsRulesReportEveryProblemOfAName() = runBlocking<Unit> {
        initializeMementoStrings()
        val folder = LocalStorageController("id", LocalDrive(createTempDirectory("rules").toFile().apply { deleteOnExit() }.absolutePath)).getPersonalRootFolder()

        assertEquals(emptyList(), windows.namingProblemsSingle("report.txt", folder))
        // Con.txt is refused even though only its part before the dot matches a reserved name, and
        // its case differs from the reserved form.
        assertIs<NameIsForbidden>(windows.namingProblemsSingle("Con.txt", folder).single())
        // a?b. contains a forbidden character and ends with a forbidden ending character, so it
        // yields both problems, in this order.
        val problems = windows.namingProblemsSingle("a?b.", folder)
        assertEquals(listOf(NameHasForbiddenCharacters::class, NameHasForbiddenEndingCharacters::class), problems.map { it::class })
    }

    @Test
    fun uniquenessFollowsTheCapitalisationRule() = runBlocking<Unit> {
        val drive = createTempDirectory("unique").toFile()
        val folder = LocalStorageController("id", LocalDrive(drive.absolutePath)).getPersonalRootFolder()
        folder.createFolder("Docs")

        // Only Docs exists. With the flag false, docs is accepted next to it. With the flag true,
        // the match that differs only in case is reported, and an exact match is reported as
        // FoldersWithSameName.
        assertNull(windows.fileNameIsUnique("docs", folder, null, ignoreCapitalisation = false))
        assertIs<SameNameDifferentCapitalisationNotAllowed>(windows.fileNameIsUnique("docs", folder, null, ignoreCapitalisation = true))
        assertIs<FoldersWithSameName>(windows.fileNameIsUnique("Docs", folder, null, ignoreCapitalisation = true))
        drive.deleteRecursively()
    }
}
