/*
 * Base for data sources that share one writable database obtained from JobDbHelper and keep the
 * context cast to SurveyApp. Subclasses go through the database property, which reopens the
 * connection whenever it is missing or closed.
 */
package com.beldator.sa.execution.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.beldator.sa.execution.SurveyApp

abstract class BaseDataSource(mContext: Context, jobDbHelper: JobDbHelper) {

    protected var app: SurveyApp
    private val jobDbHelper: JobDbHelper = jobDbHelper
    protected var mContext: Context

    // Reopens the writable database when it is missing or closed
    protected val database: SQLiteDatabase
        get() {
            if (mDatabase != null) {
                if (!mDatabase!!.isOpen)
                    mDatabase = jobDbHelper.getWritableDatabase()
            } else {
                mDatabase = jobDbHelper.getWritableDatabase()
            }
            return mDatabase!!
        }

    private var mDatabase: SQLiteDatabase? = null

    init {
        this.mContext = mContext
        // Throws ClassCastException unless the context passed in is the SurveyApp instance itself.
        app = mContext as SurveyApp
    }
}
