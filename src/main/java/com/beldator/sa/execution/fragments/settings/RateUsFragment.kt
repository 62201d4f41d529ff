/*
 * Builds a Material dialog whose two buttons write to the app's private preferences file. "Rate
 * now" then opens this app's own store listing, found by its package name, and "Later" only writes
 * a preference.
 */
package com.beldator.sa.execution.fragments.settings

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.R

/**
 * Asks the user to rate the app. Rating opens the store page and writes AlreadyRated, so the
 * question is not asked again; Later starts the count (RatingCount) from 0.
 */
class RateUsFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Read once while the dialog is built, then captured by both button lambdas. Each write
        // uses apply(), so it is saved to disk asynchronously.
        val pref = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        return MaterialAlertDialogBuilder(requireActivity())
                .setTitle(R.string.rate_us)
                .setMessage(R.string.rate_us_message)
                .setPositiveButton(R.string.rate_now) { _, _ ->
                    pref.edit().putBoolean("com.beldator.sa.survey.AlreadyRated", true).apply()
                    // The preference is written before either launch is tried, so it is set
                    // whatever the launch does.
                    val packageName = requireActivity().packageName
                    try {
                        // The market: scheme is handled by a store app. When no activity can take
                        // it, startActivity throws ActivityNotFoundException and the catch below
                        // opens the web listing instead.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                    } catch (e: ActivityNotFoundException) {
                        // The web page for the same package id, opened in whatever handles https
                        // links.
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                    }
                }
                .setNegativeButton(R.string.later) { _, _ ->
                    pref.edit().putInt("com.beldator.sa.survey.RatingCount", 0).apply()
                }
                .create()
    }
}
