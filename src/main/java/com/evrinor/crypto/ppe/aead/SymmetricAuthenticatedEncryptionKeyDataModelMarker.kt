/*
 * Marker type linking symmetric key data models to DataModelMarker.
 */
package com.evrinor.crypto.ppe.aead

import com.evrinor.utils.versioning.DataModelMarker

interface SymmetricAuthenticatedEncryptionKeyDataModelMarker : DataModelMarker
