package com.evrinor.utils.versioning

/**
 * Data model belonging to a [DataModelMarker] family, carrying its version.
 */
public interface VersionedData<DataModelFamily: DataModelMarker> {
    /**
     * Unsigned integer version within the model family, distinct from SemanticVersion.
     */
    public val version: UInt
}
