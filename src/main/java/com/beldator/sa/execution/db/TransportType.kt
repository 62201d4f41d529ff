package com.beldator.sa.execution.db

/**
 * Transport modes with the codes that enquiries, jobs and shipment types store.
 */
enum class TransportType(val value: Int) {
    ROAD(1),
    AIR(2),
    SHIP(3),
    RAIL(4),
    STORAGE(0);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): TransportType? {
            return values().firstOrNull { v -> v.value == value }
        }

        /**
         * The transport-mode code of an enquiry; an unknown code counts as ROAD.
         */
        @JvmStatic
        fun fromConstant(constant: Int): TransportType {
            return fromValue(constant) ?: ROAD
        }
    }
}
