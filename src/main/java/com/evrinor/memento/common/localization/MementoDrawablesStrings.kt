/*
 * Supplies the text descriptions of the app's logos and icons, one open string property per image,
 * each set to an English default. Locale objects extend this class, carry the locale they serve,
 * and override only the properties they translate; any property they leave alone still returns the
 * English text written here. Every value is a plain constant, so reading a property needs no setup
 * and no order of calls.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions

abstract class MementoDrawablesStrings : LocalizationDefinitions {
    /**
     * Each cloud provider logo has its own entry, so a locale can translate one provider's
     * description without touching the others.
     */
    open val gdriveLogo: String = "Google drive logo"
    open val onedriveLogo: String = "One drive logo"
    open val dropboxLogo: String = "Dropbox logo"
    /**
     * The light and dark variants of the app logo are separate properties, so each variant can
     * carry its own wording even though both show the same logo.
     */
    open val logo: String = "Memento logo"
    open val logoDark: String = "Memento logo dark variant"
    open val folderIcon: String = "Icon representing a folder"
    open val fileIcon: String = "Icon representing a file"
    open val copyIcon: String = "Icon representing copy functionality"
    open val cutIcon: String = "Icon representing cut functionality"
    open val downloadIcon: String = "Icon representing downward facing arrow, signifying download functionality"
    open val shareIcon: String = "Icon representing share functionality"
    /**
     * Describes the bin image used for deleting items; deleteDevice below also describes a
     * trashcan but is a separate key, so the two contexts can be worded differently per locale.
     */
    open val deleteIcon: String = "Icon representing a garbage bin, signifying delete functionality"
    open val cloudContourIcon: String = "Icon representing "
    open val searchIcon: String = "Icon representing a magnifying glass signifying search functionality"
    open val calendar: String = "Icon representing a calendar signifying pick date functionality"
    open val accountIcon: String = "Icon representing account functionality "
    open val threeCirclesIcon: String = "Icon represented by three vertical circles, signifying a menu with rename and remove storage functionality"
    /**
     * The chevron and caret entries describe state rather than shape: right reads as a closed
     * folder, down and up as opening and closing a dropdown, and caretUp and caretDown as an open
     * or closed collapsible list.
     */
    open val chevronRight: String = "Icon representing closed folder"
    open val chevronDown: String = "Icon representing ability to open a dropdown menu"
    open val chevronUp: String = "Icon representing ability to close dropdown menu"
    open val caretUp: String = "Icon representing open collapsable list"
    open val caretDown: String = "Icon representing closed collapsable list"
    open val addDriveIcon: String = "Icon representing add drive functionality"
    open val hamburgerIcon: String = "Icon representing open navigation functionality"
    open val settingsIcon: String = "Icon representing open settings functionality"
    open val exitIcon: String = "Icon representing exit functionality"
    open val homeIcon: String = "Icon representing a house, signifying home"
    open val folderOpenIcon: String = "Icon representing an open folder"
    open val sendIcon: String = "Icon representing a paper plane, signifying send"
    open val questionIcon: String = "Icon representing a question mark, signifying a helpful hint"
    /**
     * Action icons such as move and rename are named after the action, so their descriptions
     * follow the feature the icon triggers.
     */
    open val move: String = "Icon representing right arrow, signifying move functionality"
    open val rename: String = "Icon representing a pencil, signifying rename functionality"
    open val handWaving: String = "Icon of a hand that is waving, representing a change that you should know about"
    open val circleWavyCheckMark: String = "Icon of a checkmark in a wavy circle, signifying success or a request to a approve"
    open val check: String = "Icon representing a checkmark, signifying success or a request to approve"
    open val clock: String = "Icon representing a clock"
    open val multiSelect: String = "Icon representing a checkbox, signifying multi file select functionality"
    open val userGear: String = "Icon representing a person with a gear next to them, signifying personal settings"
    open val addFolder: String = "Icon representing a folder with plus sign, signifying add folder functionality"
    open val syncDevice: String = "Icon representing a qr code, signifying sync device functionality"
    open val removeStorage: String = "Icon representing a cloud with a slash, signifying remove storage functionality"
    open val editDevice: String = "Icon representing a pen editing text, signifying editing a device"
    open val deleteDevice: String = "Icon representing a trashcan, signifying removing or deleting"
    open val deviceMobile: String = "Icon representing a mobile phone, signifying mobile device"
    open val deviceComputer: String = "Icon representing a computer monitor, signifying desktop/laptop device"
    open val hardDisk: String = "Icon representing a hard disk, signifying local storage"
    open val warningCircle: String = "Icon representing a circle with an exclamation mark, signifying a warning"
    open val signOut: String = "Icon representing a door and a right pointing arrow, signifying remove storage functionality"
    open val shared: String = "Icon representing a 2 persons, signifying that the item is shared"
    open val plus: String = "Icon representing addition of an item"
    open val smiley: String = "Icon representing a smiley face"
    /**
     * The open and closed eye images show up twice, here for showing or hiding hidden items and at
     * the end for masking a password; the meanings differ, so the keys are kept apart.
     */
    open val eye: String = "Icon representing an opened eye, signifying show hidden items"
    open val eyeClosed: String = "Icon representing a closed eye, signifying hide hidden items"
    open val maximize: String = "Icon representing outward facing arrows, signifying maximize window"
    open val minimize: String = "Icon representing inward facing arrows, signifying minimize window"
    /**
     * In the password pair the closed eye means hiding the password and the open eye means showing
     * it.
     */
    open val iconMaskPassword: String = "Icon representing a closed eye, signifying hide password"
    open val iconUnmaskPassword: String = "Icon representing an opened eye, signifying show password"
}
