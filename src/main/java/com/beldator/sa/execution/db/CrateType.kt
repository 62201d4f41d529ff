/*
 * Holds one crate_type row: its row id, numeric key and display text.
 */
package com.beldator.sa.execution.db

class CrateType(var id: Int,var key: Int, var value: String?)
