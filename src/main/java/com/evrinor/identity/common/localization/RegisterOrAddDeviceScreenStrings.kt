/*
 * Holds the English default texts for the registration, sync and add-device screens, as open
 * properties plus a few open functions that put the app name into the text. Locale objects
 * subclass this class and override what they translate, and anything not overridden falls back to
 * these values. The class is both a localize() target and the type that
 * IdentityStringsSpecialLocalizeProvider resolves.
 */
package com.evrinor.identity.common.localization

import com.evrinor.common.localization.LocalizationDefinitions

abstract class RegisterOrAddDeviceScreenStrings:
    LocalizationDefinitions {

    open val addDeviceTitle: String = "Sync a new device"
    open val heresHowTitle: String = "Here's how:"
    /**
     * Kotlin lets this property share its name with explanationText(appName) further down; a call
     * with an argument reaches the function, and a plain reference reaches this property.
     */
    open val explanationText: String =
        "If you'd like to enjoy full memento experience here are instructions on how to add a new device"
    /**
     * This is one string with the three steps separated by newline characters, not a list, so the
     * caller shows it as a single block of text.
     */
    open val explanationBulletPoints: String = "1. Open mementō on your other device\n" +
                "2. Head to the log in section\n" +
                "3. Scan the QR-code, or type in the one-use-only code we can generate for you."
    open val explanationLastLine: String = "Et voilà, you’re good to go! (Well, more like stay)"

    open val stepOne: String = "Open memento on the new device"
    open val stepTwo: String = "Head to log in section"
    open val stepThree: String = "Scan the QR-code, or type in the one-use-only code we can generate for you"
    open val conclusion: String = "Et voila, you're good to go! (Well, more like stay)"

    open val noCamera: String = "Don't have a camera available?"
    open val noWorries: String = "No worries, we can generate a code instead."
    open val selectCode: String = "Gimme that code, please!"

    open val syncCodeTitle: String = "Your one-use-only personal code is"

    /**
     * The newline puts the app name on its own line, so "Foo" gives "Welcome to \nFoo". The German
     * override returns "Willkommen bei Foo" on a single line.
     */
    open fun registrationTitleSmall(appName :String) : String {
       return "Welcome to \n$appName"
    }

    open val registrationTitle: String = "Registration"

    open val whatsThat: String = "What's that?"

    /**
     * The trailing space here and the spaces around " and " let the five parts join in order into
     * "By signing up, you agree to our Terms & Conditions and Privacy Policy".
     */
    open val termsStringLeft: String = "By signing up, you agree to our "
    open val termStringRightBlue: String = "Terms & Conditions"
    open val and: String = " and "
    open val privacyStringRightBlue: String = "Privacy Policy"
    open val signMeUp: String = "Sign me up"

    open val alreadyHaveAnAccount: String = "Already have an account?"

    open val switchToSyncButtonText: String = "Sync"

    open val emailHint: String = "Enter e-mail address"
    open val emailError: String = "Email error"

    open val emailTryAgain: String = "Please check the email you entered and try again."

    open val syncTitle: String = "Sync"

    /**
     * The left part ends with a space and the right part starts with one, so the three parts join
     * in order into "Or sync by scanning the QR code with the camera on this device".
     */
    open val cameraOptionLeft: String = "Or sync by "
    open val cameraOptionMiddle: String = "scanning the QR code"
    open val cameraOptionRight: String = " with the camera on this device"

    open val letMeIn: String = "Let me in"

    open val dontHaveAnAccount: String = "Don't have an account yet?"
    open val switchToRegisterButtonText: String = "Register"

    open val codeHint: String = "Enter sync code"
    open val codePlaceholder: String = "Sync code"
    open val emailCodeHint: String = "Enter e-mail code"

    open val welcomeTo: String = "Welcome to"


    open val synchronizing: String = "Synchronizing"
    open val syncError: String = "Sync error"

    open val connectorCodeExpired: String = "Code expired"
    open val connectorCodeExpiredSolution: String = "Please try the registration/reset process again."

    open val syncTryAgain: String = "Please check the sync code you entered and try again."
    open val serverProblem: String = "There seems to be a problem with the server, please try again."

    open val olderVersion: String =
        "Your version of the app is too old and can not sync with the servers. Please update the app."

    /**
     * Builds two paragraphs separated by a blank line ("\n\n"). The second paragraph asks for an
     * email address, and the result has no closing period; for "Foo" the text begins "Foo uses a
     * passwordless approach".
     */
    open fun explanationText(appName: String): String {
        return "$appName uses a passwordless approach to authorization." +
                "This means that you will never have to remember a password, while enjoying higher security.\n\n" +
                "To start the registration procedure, you need to provide us with your email address. " +
                "We will send an authentication code to that email address"
    }

    open val emailRequestText: String =
        "To start the registration procedure, please provide us with your email address." +
                "We will send an authentication code to that email address."

    open val enterCodeManually: String = "Use code instead"
    open val requestQrCodeScanning: String = "Scan QR code"

    /**
     * Returns only the first two sentences of explanationText(appName), with no higher-security
     * clause and no email paragraph.
     */
    open fun passwordlessExplanationText(appName: String): String {
        return "$appName uses a passwordless approach to authorization." +
                "This means that you will never have to remember a password."
    }

    /**
     * Ends with "\n\n", so anything placed right after this text begins one blank line lower.
     */
    open fun syncText(appName: String): String {
        return "$appName uses a passwordless approach to authorization." +
                "This means that you will never have to remember a password, while enjoying higher security.\n\n"
    }

    open val syncNow: String = "Sync now"
    open val syncButton: String = "Sync"
    open val syncButtonDescription: String = "Sync with this code"

    /**
     * These three parts have no leading or trailing spaces, so whatever joins them must add its
     * own separators.
     */
    open val mementoUses: String = "mementō uses a"

    open val passwordLess: String = "passwordless"

    open val approachToAuth: String = "approach to authorization."

    open val grantAccess: String = "Grant access"

    open val cameraPermission: String = "Camera Permission"
    open val scanQrCode: String = "Scan QR-code"
    open val scanQrCodeExplanation: String =
        "Scan the QR-Code on your other device, to sync this device with your mementō account."

    open val cameraPlea1: String =
        "For QR code scanning to work we need to be granted camera permission. Without the granted camera permission we cannot scan QR codes and you'll have to enter the code manually."

    /**
     * This text is for the case where camera permission was not received; unlike cameraPlea1, it
     * points the user to the phone settings.
     */
    open val cameraPlea2: String =
        "We didn't receive permission to user camera. Without the granted camera permission we cannot scan QR codes and you'll have to enter the code manually. If you change your mind you can enable camera permission through your phone settings."
}
