/*
 * Groups versioned serialization errors. UnsupportedVersionException carries the requested version
 * and the available ones.
 */
package com.evrinor.utils.versioning

public sealed interface VersionedSerializationException {
    public data class UnsupportedVersionException(
        val requestedVersion: UInt,
        val availableVersions: Set<UInt>
    ): Exception(), VersionedSerializationException
}
