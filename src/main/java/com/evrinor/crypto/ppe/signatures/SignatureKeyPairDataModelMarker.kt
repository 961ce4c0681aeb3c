/*
 * Tags key-pair types with DataModelMarker and declares no members of its own.
 */
package com.evrinor.crypto.ppe.signatures

import com.evrinor.utils.versioning.DataModelMarker

interface SignatureKeyPairDataModelMarker : DataModelMarker
