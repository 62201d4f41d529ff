/*
 * Checks that ticking a currency on the drawer's currency screen stores it as the base currency.
 * When the screen is opened again, the list must show that currency first and as the only ticked
 * row.
 */
package com.beldator.sa.execution.settings

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MasterCurrencyTest {

    private fun rows(list: RecyclerView): List<CheckBox> {
        // A RecyclerView has no child rows until it is measured and laid out; 1080 wide and up to
        // 20000 tall makes every row a child, so each row's currency checkbox can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 20000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById(R.id.txtCurrency) }
    }

    @Test
    fun tickingACurrencyMakesItTheBaseCurrency() {
        val home = SettingsFixture.home()
        var screen = SettingsFixture.open(home, R.id.nav_currency).requireView()
        val first = rows(screen.findViewById(R.id.recyclerCurrency))
        assertEquals("INR", first[0].text.toString())
        first.single { it.text.toString() == "EUR" }.performClick()
        SettingsFixture.idle()
        // The choice is stored in the app's shared preferences under the base-currency key; idle()
        // first lets the click's work run.
        assertEquals("EUR", SettingsFixture.prefs.getString("com.beldator.sa.survey.BaseCurrency", null))

        // opened again, the base currency leads the list, ticked
        SettingsFixture.open(home, R.id.nav_job)
        screen = SettingsFixture.open(home, R.id.nav_currency).requireView()
        val again = rows(screen.findViewById(R.id.recyclerCurrency))
        assertEquals("EUR", again[0].text.toString())
        assertTrue(again[0].isChecked)
        assertEquals(1, again.count { it.isChecked })
    }
}
