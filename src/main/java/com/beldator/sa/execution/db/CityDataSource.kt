package com.beldator.sa.execution.db

import android.content.Context
import android.database.Cursor

class CityDataSource(context: Context, surveyDbHelper: JobDbHelper) :
    BaseDataSource(context, surveyDbHelper) {

    /**
     * Every city row; an empty list when the table is empty.
     */
    val allCities: List<City>
        get() {
            val cities = ArrayList<City>()
            val cursor = database.query("city", null, null, null, null, null, null)

            cursor.moveToFirst()
            while (cursor.isAfterLast == false) {
                val city = cursorToCity(cursor)
                cities.add(city!!)
                cursor.moveToNext()
            }
            cursor.close()

            return cities
        }

    /**
     * Reads by position: columns 0 to 3 must be id, name, country id and state id in that order.
     * Reordering the columns would assign the wrong fields without any error.
     */
    private fun cursorToCity(cursor: Cursor?): City? {
        if (cursor != null && cursor.count > 0) {
            val city = City()
            city.id = cursor.getLong(0)
            city.cityName = cursor.getString(1)
            city.countryId = cursor.getLong(2)
            city.stateId = cursor.getLong(3)

            return city
        }
        return null
    }
}
