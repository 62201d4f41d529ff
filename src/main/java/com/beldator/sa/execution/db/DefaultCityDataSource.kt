/*
 * Reads the whole default_city table into City objects, querying again each time allDefaultCities
 * is accessed.
 */
package com.beldator.sa.execution.db

import android.content.Context
import android.database.Cursor

class DefaultCityDataSource(context: Context, surveyDbHelper: JobDbHelper) :
    BaseDataSource(context, surveyDbHelper) {

    /*get all the default cities*/
    val allDefaultCities: List<City>
        get() {
            val cities: MutableList<City> = ArrayList()
            val cursor = database.query(
                "default_city", null, null, null, null,
                null, null
            )
            cursor.moveToFirst()
            // isAfterLast is true for an empty cursor, so an empty table skips the loop and
            // returns an empty list; with rows, cursorToCity never returns null, so the !! holds.
            while (!cursor.isAfterLast) {
                val city = cursorToCity(cursor)
                cities.add(city!!)
                cursor.moveToNext()
            }
            cursor.close()
            return cities
        }

    /*Helper function to get City from cursor*/
    private fun cursorToCity(cursor: Cursor?): City? {
        var city: City? = null
        if (cursor != null && cursor.count > 0) {
            city = City()
            // Reads by position, so column 0 must be the id and column 1 the city name.
            city.id = cursor.getLong(0)
            city.cityName = cursor.getString(1)
        }
        return city
    }

}
