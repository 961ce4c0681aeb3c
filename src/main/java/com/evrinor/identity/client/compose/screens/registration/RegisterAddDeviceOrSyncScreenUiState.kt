package com.evrinor.identity.client.compose.screens.registration

/**
 * Fields are vars, yet clearState returns a copy; userSawRationale is left unchanged so a reset
 * never shows the rationale again.
 */
data class RegisterAddDeviceOrSyncScreenUiState(
    var currentEmail: String = "",
    var currentEmailCode: String = "",
    var currentSyncCode: String = "",
    var showQrScanner: Boolean = false,
    var isLoading: Boolean = false,
    val userSawRationale: Boolean = false
) {
    // Resets the entered data but keeps whether the user has already seen the rationale
    fun clearState() = copy(
        currentEmail = "",
        currentEmailCode = "",
        currentSyncCode = "",
        isLoading = false,
        showQrScanner = false
    )
}
