/*
 * Default texts for the about screen, held as open properties so that a locale object can extend
 * this class and replace only the texts it changes.
 */
package com.evrinor.memento.common.localization

import com.evrinor.common.localization.LocalizationDefinitions
import com.evrinor.utils.versioning.getBuildVersionName

abstract class AboutMementoStrings() : LocalizationDefinitions {

    open val title: String = "About"

    open val aboutText: String = "mement\u014d is a product of Acme Software Ltd a startup creating solutions for secure identity and data management.\n You can send any suggestions on how to improve the applicationto: suggestions@company.example"

    /**
     * This is an initializer, not a getter, so the build version name is read once, when the
     * object is first initialized, and then reused.
     */
    open val version: String = "Your mement\u014d version is: " + getBuildVersionName()

    open val email: String = "https://www.company.example"

}
