/*
 * Marks a type that exposes a SemanticVersion through its version property.
 */
package com.evrinor.utils.versioning

public interface Versioned {
    public val version: SemanticVersion
}
