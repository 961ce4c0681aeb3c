package com.evrinor.utils.versioning

/**
 * Marker interface tying all version model classes within the same family together (Entity, Blob, DTO as a family or BTreeEntry, myOwnSerializedType as an other)
 **/
interface DataModelMarker {
}
