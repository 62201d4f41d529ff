package com.beldator.sa.execution

object Constants {

    private const val PACKAGE = "com.beldator.sa.execution"

    /** The app database file (JobDbHelper's execution.db). */
    @JvmStatic
    val DB_PATH: String
        get() = com.beldator.sa.execution.utils.Utils.appContext().getDatabasePath("execution.db").absolutePath

    private val prefsDir: String
        get() = com.beldator.sa.execution.utils.Utils.appContext().applicationInfo.dataDir + "/shared_prefs/"

    /** XML file behind getSharedPreferences("com.beldator.sa.execution.SharedPref"). */
    @JvmStatic
    val SURVEY_PREF_PATH: String
        get() = prefsDir + "$PACKAGE.SharedPref.xml"

    /** XML file behind PreferenceManager.getDefaultSharedPreferences. */
    @JvmStatic
    val DEFAULT_PREF_PATH: String
        get() = prefsDir + "${PACKAGE}_preferences.xml"

    /** Header colour of the summaries when none is chosen. */
    const val DEFAULT_SUMMARY_VIEW_COLOR: Int = 0xFF1565C0.toInt()

    /** Preference keys (in the SharedPref file) of the default volume and weight unit codes. */
    const val DEFAULT_VOLUME_UNIT = "com.beldator.sa.survey.DefaultVolUnit"
    const val DEFAULT_WEIGHT_UNIT = "com.beldator.sa.survey.DefaultWtUnit"
}
