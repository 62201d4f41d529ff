package com.beldator.sa.execution.db

import android.content.Context

/**
 * The task_type table; SurveyApp builds it with the others.
 */
class TaskTypeDataSource(context: Context, jobDbHelper: JobDbHelper) :
    BaseDataSource(context, jobDbHelper)
