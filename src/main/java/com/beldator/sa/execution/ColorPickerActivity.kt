package com.beldator.sa.execution

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity

/**
 * Picks a colour: started for a result with the current colour in the "selected_color" extra, it
 * finishes with the chosen colour in the same extra (ConfigureSettingsFragment, LabelTemplateActivity).
 */
class ColorPickerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val current = intent.getIntExtra("selected_color", Color.WHITE)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        for (color in intArrayOf(current, Constants.DEFAULT_SUMMARY_VIEW_COLOR, Color.WHITE, Color.BLACK,
                Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY)) {
            val swatch = View(this)
            swatch.setBackgroundColor(color)
            swatch.setOnClickListener {
                setResult(Activity.RESULT_OK, Intent().putExtra("selected_color", color))
                finish()
            }
            layout.addView(swatch, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120))
        }
        setContentView(layout)
    }
}
