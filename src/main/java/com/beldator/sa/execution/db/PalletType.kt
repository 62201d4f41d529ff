/*
 * Holds one pallet_type row: its id, key and value.
 */
package com.beldator.sa.execution.db

class PalletType(
    var id: Int,
    var key: Int,
    var value: String?
)
