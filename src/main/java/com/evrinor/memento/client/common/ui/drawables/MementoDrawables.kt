package com.evrinor.memento.client.common.ui.drawables

import com.evrinor.memento.common.localization.MementoStrings

/**
 * Each entry is a lambda rather than a plain value, so the string is read from
 * MementoStrings.mementoDrawablesStrings on every call and follows whatever that holder holds at
 * that moment. Callers must treat a null result as "no drawable".
 */
object MementoDrawables {
    val clock: () -> String? = {
        MementoStrings.mementoDrawablesStrings.clock
    }

    /**
     * The property is spelled cloudConture, while the source field is cloudContourIcon; callers
     * use the spelling shown here.
     */
    val cloudConture: () -> String? = {
        MementoStrings.mementoDrawablesStrings.cloudContourIcon
    }

    val copyIcon: () -> String? = {
        MementoStrings.mementoDrawablesStrings.copyIcon
    }

    val cutIcon: () -> String? = {
        MementoStrings.mementoDrawablesStrings.cutIcon
    }

    val deleteDevice: () -> String? = {
        MementoStrings.mementoDrawablesStrings.deleteDevice
    }

    val deleteIcon: () -> String? = {
        MementoStrings.mementoDrawablesStrings.deleteIcon
    }

    val deviceComputer: () -> String? = {
        MementoStrings.mementoDrawablesStrings.deviceComputer
    }

    val deviceMobile: () -> String? = {
        MementoStrings.mementoDrawablesStrings.deviceMobile
    }

    val downloadIcon: () -> String? = {
        MementoStrings.mementoDrawablesStrings.downloadIcon
    }

    val dropboxLogo: () -> String? = {
        MementoStrings.mementoDrawablesStrings.dropboxLogo
    }

    val editDevice: () -> String? = {
        MementoStrings.mementoDrawablesStrings.editDevice
    }

    val exitIcon: () -> String? = {
        MementoStrings.mementoDrawablesStrings.exitIcon
    }

    val eye: () -> String? = {
        MementoStrings.mementoDrawablesStrings.eye
    }

    val eyeClosed: () -> String? = {
        MementoStrings.mementoDrawablesStrings.eyeClosed
    }

    val fileIcon: () -> String? = {
        MementoStrings.mementoDrawablesStrings.fileIcon
    }

    val folderIcon: () -> String? = {
        MementoStrings.mementoDrawablesStrings.folderIcon
    }

    /**
     * The property name differs from the source field gdriveLogo; search for gdriveLogo when
     * tracing where this string is defined.
     */
    val googleDriveLogoSvg: () -> String? = {
        MementoStrings.mementoDrawablesStrings.gdriveLogo
    }

    val hamburgerIcon: () -> String? = {
        MementoStrings.mementoDrawablesStrings.hamburgerIcon
    }

    val handWaving: () -> String? = {
        MementoStrings.mementoDrawablesStrings.handWaving
    }

    val hardDiskIcon: () -> String? = {
        MementoStrings.mementoDrawablesStrings.hardDisk
    }

    // No icon yet; returns a placeholder string.
    val iconMaskPassword: () -> String? = {
        "TODO"
    }

    // No icon yet; returns a placeholder string.
    val iconUnmaskPassword: () -> String? = {
        "TODO"
    }

    val maximize: () -> String? = {
        MementoStrings.mementoDrawablesStrings.maximize
    }

    val mementoLogo: () -> String? = {
        MementoStrings.mementoDrawablesStrings.logo
    }

    val mementoLogoDark: () -> String? = {
        MementoStrings.mementoDrawablesStrings.logoDark
    }

    /**
     * Reads the same logo string as mementoLogo, so both return identical values. Changing one
     * does not change the other; update both if the no-padding variant must differ.
     */
    val mementoLogoNoPadding: () -> String? = {
        MementoStrings.mementoDrawablesStrings.logo
    }

    val minimize: () -> String? = {
        MementoStrings.mementoDrawablesStrings.minimize
    }

    val move: () -> String? = {
        MementoStrings.mementoDrawablesStrings.move
    }

    val multiSelect: () -> String? = {
        MementoStrings.mementoDrawablesStrings.multiSelect
    }

    /**
     * Backed by addFolder, not a field named newFolder, so a rename on either side must be matched
     * here by hand.
     */
    val newFolder: () -> String? = {
        MementoStrings.mementoDrawablesStrings.addFolder
    }

    val onedriveLogo: () -> String? = {
        MementoStrings.mementoDrawablesStrings.onedriveLogo
    }
}
