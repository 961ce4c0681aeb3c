/*
 * Gathers the icon and logo artwork of the Memento client into one object, so UI code names a
 * property instead of repeating a resource path string. Each property is one EvriNorDrawable built
 * from a path string and a lambda that reads one field of MementoStrings.mementoDrawablesStrings,
 * and that lambda is the only link between entries and shared text. Entries do not refer to one
 * another, so their order carries no meaning. Adding an entry needs a matching field in
 * mementoDrawablesStrings, or the lambda will not compile.
 */
package com.evrinor.memento.client.common.ui.drawables

import com.evrinor.common.ui.EvriNorDrawable
import com.evrinor.memento.common.localization.MementoStrings

/**
 * Shared drawable set for the Memento client. A Kotlin object is created on first access, so every
 * EvriNorDrawable here is built together then. Each entry pairs a resource path with a lambda that
 * returns its description. The lambda is called only when something invokes it, not when the
 * object is created, so the text comes from MementoStrings at that time.
 */
object MementoDrawables {
    /**
     * Unlike every other entry here, this path has no drawable/ prefix, so its string differs in
     * form from the rest; keep that in mind before moving or renaming the file.
     */
    val mementoLogo = EvriNorDrawable("ic_logo.xml") {
        MementoStrings.mementoDrawablesStrings.logo
    }
    /**
     * Variant of mementoLogo in a separate file. The two names must stay distinct so callers pick
     * the padded or unpadded art on purpose. It reads the same logo description as mementoLogo.
     */
    val mementoLogoNoPadding = EvriNorDrawable("drawable/ic_mementologo_nopadding.xml") {
        MementoStrings.mementoDrawablesStrings.logo
    }
    /**
     * The dark logo reads its own logoDark field, while the no-padding variant above shares the
     * plain logo text.
     */
    val mementoLogoDark = EvriNorDrawable("drawable/ic_logo_dark.xml") {
        MementoStrings.mementoDrawablesStrings.logoDark
    }

    /**
     * folderIcon and folderOpenIcon further down load separate files and read separate description
     * fields, so a change to one leaves the other untouched.
     */
    val folderIcon = EvriNorDrawable("drawable/ic_folder.xml") {
        MementoStrings.mementoDrawablesStrings.folderIcon
    }

    val fileIcon = EvriNorDrawable("drawable/ic_fileicon.xml") {
        MementoStrings.mementoDrawablesStrings.fileIcon
    }
    /**
     * Masked and unmasked password art are two independent entries; nothing in this object tracks
     * which one is shown, so the caller chooses the property for each state.
     */
    val iconMaskPassword = EvriNorDrawable("drawable/ic_mask_password.xml") {
        MementoStrings.mementoDrawablesStrings.iconMaskPassword
    }
    val iconUnmaskPassword = EvriNorDrawable("drawable/ic_unmask_password.xml") {
        MementoStrings.mementoDrawablesStrings.iconUnmaskPassword
    }

    /**
     * Third-party storage logos. The property name ends in Svg, but the resource loaded is the XML
     * file below. The description field is gdriveLogo.
     */
    val googleDriveLogoSvg = EvriNorDrawable("drawable/ic_google_drive_icon.xml") {
        MementoStrings.mementoDrawablesStrings.gdriveLogo
    }
    val onedriveLogo = EvriNorDrawable("drawable/ic_microsoft_onedrive.xml") {
        MementoStrings.mementoDrawablesStrings.onedriveLogo
    }
    val dropboxLogo = EvriNorDrawable("drawable/ic_dropbox.xml") {
        MementoStrings.mementoDrawablesStrings.dropboxLogo
    }

    /**
     * In this group of file actions each property name matches its description field, so they can
     * be renamed together safely.
     */
    val copyIcon = EvriNorDrawable("drawable/ic_copy.xml") {
        MementoStrings.mementoDrawablesStrings.copyIcon
    }
    val cutIcon = EvriNorDrawable("drawable/ic_scissors.xml") {
        MementoStrings.mementoDrawablesStrings.cutIcon
    }
    val downloadIcon = EvriNorDrawable("drawable/ic_download.xml") {
        MementoStrings.mementoDrawablesStrings.downloadIcon
    }
    val shareIcon = EvriNorDrawable("drawable/ic_share.xml") {
        MementoStrings.mementoDrawablesStrings.shareIcon
    }
    val deleteIcon = EvriNorDrawable("drawable/ic_delete.xml") {
        MementoStrings.mementoDrawablesStrings.deleteIcon
    }

    /**
     * The description field carries an Icon suffix that the property name lacks, and the file name
     * is spelled differently from the property, so search by path when locating the art.
     */
    val cloudContour = EvriNorDrawable("drawable/ic_cloudconture.xml") {
        MementoStrings.mementoDrawablesStrings.cloudContourIcon
    }

    val searchIcon = EvriNorDrawable("drawable/ic_search.xml") {
        MementoStrings.mementoDrawablesStrings.searchIcon
    }

    /**
     * This path has no ic_ prefix, as with maximize and minimize below, so a search on ic_ alone
     * will not find these files.
     */
    val calendar = EvriNorDrawable("drawable/calendarblank.xml") {
        MementoStrings.mementoDrawablesStrings.calendar
    }
    /**
     * The property is personIcon, but the description comes from the accountIcon field.
     */
    val personIcon = EvriNorDrawable("drawable/ic_person.xml") {
        MementoStrings.mementoDrawablesStrings.accountIcon
    }

    /**
     * threeCircles reads threeCirclesIcon, again with an Icon suffix only on the field.
     */
    val threeCircles = EvriNorDrawable("drawable/ic_threecircles.xml") {
        MementoStrings.mementoDrawablesStrings.threeCirclesIcon
    }
    /**
     * The three chevrons and two carets are five separate files, each with its own description
     * field, so an up or down variant of one does not imply the same variant of the other.
     */
    val chevronRight = EvriNorDrawable("drawable/ic_chevronright.xml") {
        MementoStrings.mementoDrawablesStrings.chevronRight
    }
    val chevronDown = EvriNorDrawable("drawable/ic_chevrondown.xml") {
        MementoStrings.mementoDrawablesStrings.chevronDown
    }
    val chevronUp = EvriNorDrawable("drawable/ic_chevronup.xml") {
        MementoStrings.mementoDrawablesStrings.chevronUp
    }
    val caretUp = EvriNorDrawable("drawable/ic_caretup.xml") {
        MementoStrings.mementoDrawablesStrings.caretUp
    }
    val caretDown = EvriNorDrawable("drawable/ic_caretdown.xml") {
        MementoStrings.mementoDrawablesStrings.caretDown
    }
    /**
     * addDriveIcon loads the plus-circle art, while plusSign further down loads ic_plus.xml, a
     * different file with a different field.
     */
    val addDriveIcon = EvriNorDrawable("drawable/ic_pluscircle.xml") {
        MementoStrings.mementoDrawablesStrings.addDriveIcon
    }

    val hamburgerIcon = EvriNorDrawable("drawable/ic_hamburger.xml") {
        MementoStrings.mementoDrawablesStrings.hamburgerIcon
    }

    /**
     * settingsIcon loads the gear art, which is a separate file from userGear below.
     */
    val settingsIcon = EvriNorDrawable("drawable/ic_gearsix.xml") {
        MementoStrings.mementoDrawablesStrings.settingsIcon
    }

    /**
     * exitIcon loads the plain x artwork, so renaming the file means editing this path as well.
     */
    val exitIcon = EvriNorDrawable("drawable/ic_x.xml") {
        MementoStrings.mementoDrawablesStrings.exitIcon
    }

    val homeIcon = EvriNorDrawable("drawable/ic_home.xml") {
        MementoStrings.mementoDrawablesStrings.homeIcon
    }

    val folderOpenIcon = EvriNorDrawable("drawable/ic_folderopen.xml") {
        MementoStrings.mementoDrawablesStrings.folderOpenIcon
    }

    val sendIcon = EvriNorDrawable("drawable/ic_send.xml") {
        MementoStrings.mementoDrawablesStrings.sendIcon
    }

    val questionIcon = EvriNorDrawable("drawable/ic_question.xml") {
        MementoStrings.mementoDrawablesStrings.questionIcon
    }

    val move = EvriNorDrawable("drawable/ic_move.xml") {
        MementoStrings.mementoDrawablesStrings.move
    }

    val rename = EvriNorDrawable("drawable/ic_rename.xml") {
        MementoStrings.mementoDrawablesStrings.rename
    }

    val handWaving = EvriNorDrawable("drawable/ic_handwaving.xml") {
        MementoStrings.mementoDrawablesStrings.handWaving
    }
    val circleWavyCheckMark = EvriNorDrawable("drawable/ic_circlewavycheck.xml") {
        MementoStrings.mementoDrawablesStrings.circleWavyCheckMark
    }

    val check = EvriNorDrawable("drawable/ic_check.xml") {
        MementoStrings.mementoDrawablesStrings.check
    }

    val clock = EvriNorDrawable("drawable/ic_clock.xml") {
        MementoStrings.mementoDrawablesStrings.clock
    }

    val multiSelect = EvriNorDrawable("drawable/ic_multiselect.xml") {
        MementoStrings.mementoDrawablesStrings.multiSelect
    }

    val userGear = EvriNorDrawable("drawable/ic_usergear.xml") {
        MementoStrings.mementoDrawablesStrings.userGear
    }

    /**
     * The property is newFolder, but the description field is addFolder.
     */
    val newFolder = EvriNorDrawable("drawable/ic_add_folder.xml") {
        MementoStrings.mementoDrawablesStrings.addFolder
    }

    val syncDevice = EvriNorDrawable("drawable/ic_sync_device.xml") {
        MementoStrings.mementoDrawablesStrings.syncDevice
    }

    /**
     * removeStorage loads the cloud-slash artwork rather than a file named after the property.
     */
    val removeStorage = EvriNorDrawable("drawable/ic_cloud_slash.xml") {
        MementoStrings.mementoDrawablesStrings.removeStorage
    }

    /**
     * editDevice and deleteDevice have their own files, apart from the general deleteIcon above.
     */
    val editDevice = EvriNorDrawable("drawable/ic_edit_device.xml") {
        MementoStrings.mementoDrawablesStrings.editDevice
    }

    val deleteDevice = EvriNorDrawable("drawable/ic_delete_device.xml") {
        MementoStrings.mementoDrawablesStrings.deleteDevice
    }

    val deviceMobile = EvriNorDrawable("drawable/ic_devicemobile.xml") {
        MementoStrings.mementoDrawablesStrings.deviceMobile
    }

    val deviceComputer = EvriNorDrawable("drawable/ic_devicecomputer.xml") {
        MementoStrings.mementoDrawablesStrings.deviceComputer
    }

    /**
     * warningCircle points at a file whose name describes the shape rather than the property.
     */
    val warningCircle = EvriNorDrawable("drawable/ic_circle_with_exclamation_mark.xml") {
        MementoStrings.mementoDrawablesStrings.warningCircle
    }

    /**
     * Named hardDiskIcon, but it loads the database artwork; its description field is hardDisk.
     */
    val hardDiskIcon = EvriNorDrawable("drawable/ic_database.xml") {
        MementoStrings.mementoDrawablesStrings.hardDisk
    }

    val signOut = EvriNorDrawable("drawable/ic_signout.xml") {
        MementoStrings.mementoDrawablesStrings.signOut
    }

    /**
     * sharedResource loads ic_users.xml and reads the shorter shared field.
     */
    val sharedResource = EvriNorDrawable("drawable/ic_users.xml") {
        MementoStrings.mementoDrawablesStrings.shared
    }

    val plusSign = EvriNorDrawable("drawable/ic_plus.xml") {
        MementoStrings.mementoDrawablesStrings.plus
    }

    val smiley = EvriNorDrawable("drawable/ic_smiley.xml") {
        MementoStrings.mementoDrawablesStrings.smiley
    }

    /**
     * eye and eyeClosed mirror the mask and unmask pair above but use separate files and separate
     * fields.
     */
    val eye = EvriNorDrawable("drawable/ic_eye.xml") {
        MementoStrings.mementoDrawablesStrings.eye
    }

    val eyeClosed = EvriNorDrawable("drawable/ic_eyeclosed.xml") {
        MementoStrings.mementoDrawablesStrings.eyeClosed
    }

    /**
     * maximize and minimize load arrowsoutsimple and arrowsinsimple respectively, so the file
     * names say nothing of which action they stand for.
     */
    val maximize = EvriNorDrawable("drawable/arrowsoutsimple.xml") {
        MementoStrings.mementoDrawablesStrings.maximize
    }

    val minimize = EvriNorDrawable("drawable/arrowsinsimple.xml") {
        MementoStrings.mementoDrawablesStrings.minimize
    }
}
