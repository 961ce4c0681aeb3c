/*
 * Lists the device platforms and maps the running platform, as reported by PlatformInformation, to
 * one of them.
 */
package com.evrinor.common.model.crypto

import com.evrinor.utils.Platform
import com.evrinor.utils.PlatformInformation
import kotlinx.serialization.Serializable

@Serializable
enum class DeviceType {
    ANDROID, IOS, JVM, WEB, NATIVE;

    companion object {
        val currentDeviceType: DeviceType
            get() {
                // This when expression has no else branch, so every Platform value needs a mapping
                // here.
                return when(PlatformInformation.currentPlatform) {
                    Platform.ANDROID -> ANDROID
                    Platform.JVM -> JVM
                    Platform.IOS -> IOS
                    Platform.NATIVE -> NATIVE
                    Platform.WEB -> WEB
                }
            }

        /**
         * The getter runs on each access and returns PlatformInformation's value unchanged.
         */
        val bestGuessDeviceIdentifier: String
            get() {
                return PlatformInformation.bestGuessDeviceIdentifier
            }
    }
}
