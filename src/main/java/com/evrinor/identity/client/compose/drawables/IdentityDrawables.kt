/*
 * Holds the identity module's shared drawables, each an EvriNorDrawable pairing a resource path
 * with a lambda that returns its text.
 */
package com.evrinor.identity.client.compose.drawables

import com.evrinor.common.ui.EvriNorDrawable
import com.evrinor.identity.common.localization.IdentityStrings

/**
 * As a Kotlin object, its properties are built once, on first access.
 */
object IdentityDrawables {
    /**
     * The only entry whose text is a fixed literal instead of an IdentityStrings lookup.
     */
    val coolCharlie = EvriNorDrawable(
        "drawable/cool_charlie.png",
    ) { "Charlie the Cool" }

    val primaryLogo =
        EvriNorDrawable("drawable/ic_primarylogo.xml") { IdentityStrings.identityDrawablesString.logo }

    /**
     * Shares the logo string with primaryLogo although it points at a different file.
     */
    val mementoLogo =
        EvriNorDrawable("drawable/ic_logo.xml") { IdentityStrings.identityDrawablesString.logo }

    val questionIcon =
        EvriNorDrawable("drawable/ic_question.xml") { IdentityStrings.identityDrawablesString.questionIcon }

    val mementoLogoDark =
        EvriNorDrawable("drawable/ic_logo_dark.xml") { IdentityStrings.identityDrawablesString.logoDark }

    val arrowRightLarge =
        EvriNorDrawable("drawable/ic_arrow_right.xml") { IdentityStrings.identityDrawablesString.arrowRight }

    val arrowLeftLarge =
        EvriNorDrawable("drawable/ic_arrowleft.xml") { IdentityStrings.identityDrawablesString.arrowLeft }

    val loading =
        EvriNorDrawable("drawable/ic_loading.xml") { IdentityStrings.identityDrawablesString.loading }

}
