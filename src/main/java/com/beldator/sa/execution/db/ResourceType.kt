/*
 * Holds one resource type: a changeable id, a fixed integer key and its text.
 */
package com.beldator.sa.execution.db

class ResourceType(var id: Int, val key: Int, val type: String)
