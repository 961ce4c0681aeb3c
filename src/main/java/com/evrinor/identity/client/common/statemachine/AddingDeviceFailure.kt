/*
 * A serializable set of reasons why adding a device can fail.
 */
package com.evrinor.identity.client.common.statemachine

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization stores each constant by its name, so renaming one changes the stored form.
 */
@Serializable
enum class AddingDeviceFailure{
    COULDNT_GET_CODE,
    ADDER_TIMEOUT,
    NEW_DEVICE_TIMEOUT,
    SIGNATURE_PROBLEM,
    SERVER_PROBLEM,
    CANCELLED,
    WRONG_CODE
}
