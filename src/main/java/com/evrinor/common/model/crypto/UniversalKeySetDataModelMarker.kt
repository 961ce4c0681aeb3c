/*
 * Tags universal key sets as a versioned data model type.
 */
package com.evrinor.common.model.crypto

import com.evrinor.utils.versioning.DataModelMarker

interface UniversalKeySetDataModelMarker : DataModelMarker
