/*
 * Tests the goods type settings screen reached from the home drawer. The first test adds a type,
 * checks that blank and duplicate names are refused, and renames the type by tapping its row. It
 * then marks the row with a long press and removes it through the delete-all menu item. The second
 * checks that delete-all removes a locally added type but keeps every seeded type whose remote key
 * is above zero. All assertions read the data source, not the list on screen.
 */
package com.beldator.sa.execution.settings

import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.beldator.sa.execution.R
import com.beldator.sa.execution.settings.SettingsFixture.app
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoodsTypeTest {

    /**
     * Reads the stored rows, so a check passes only if the database changed, not just the list.
     */
    private fun names() = app.mGoodsTypeDataSource.getAllGoodsTypes().map { it.goodsType }

    @Test
    fun addRenameAndDeleteAGoodsTypeFromTheDrawer() {
        val home = SettingsFixture.home()
        val screen = SettingsFixture.open(home, R.id.nav_goods).requireView()
        val field = screen.findViewById<TextInputEditText>(R.id.txtSettingsGoodsType)
        val add = screen.findViewById<View>(R.id.btnGoodsTypeAdd)
        val list = screen.findViewById<ListView>(R.id.listGoodsTypes)
        // Counting the seeded rows first keeps the test independent of how many the seed holds.
        val before = names().size

        field.setText("Antiques"); add.performClick()
        assertTrue(names().contains("Antiques"))
        // refused: empty and duplicate
        field.setText("  "); add.performClick()
        field.setText("Antiques"); add.performClick()
        // Exactly one more than before, so both the blank and the duplicate add were refused.
        assertEquals(before + 1, names().size)

        // tap the row, rename it
        fun row(name: String): View {
            // first throws NoSuchElementException when no row shows the name. getView builds a
            // fresh row view for the found position.
            val i = (0 until list.adapter.count).first {
                (list.adapter.getView(it, null, list).findViewById<TextView>(R.id.txtView1)).text == name
            }
            return list.adapter.getView(i, null, list)
        }
        row("Antiques").performClick()
        // With a row selected, the add button renames it: the count stays at before + 1.
        field.setText("Fine Art"); add.performClick()
        assertEquals(before + 1, names().size)
        assertTrue(names().contains("Fine Art"))
        assertFalse(names().contains("Antiques"))

        // long press marks it, the menu's delete removes it
        row("Fine Art").performLongClick()
        // With one row marked, delete-all removes only that row, after the confirmation dialog.
        SettingsFixture.menu(home, R.id.menuSettingsDeleteAll)
        SettingsFixture.confirm()
        assertFalse(names().contains("Fine Art"))
        assertEquals(before, names().size)
    }

    @Test
    fun deleteAllKeepsTheGoodsTypesThatCameFromTheServer() {
        val home = SettingsFixture.home()
        val screen = SettingsFixture.open(home, R.id.nav_goods).requireView()
        val seeded = names()
        // Precondition: every seeded row has a remote key, so each one counts as server data.
        assertTrue(app.mGoodsTypeDataSource.getAllGoodsTypes().all { it.goodsTypeRemoteKey > 0 })
        screen.findViewById<TextInputEditText>(R.id.txtSettingsGoodsType).setText("Antiques")
        screen.findViewById<View>(R.id.btnGoodsTypeAdd).performClick()

        SettingsFixture.menu(home, R.id.menuSettingsDeleteAll)
        SettingsFixture.confirm()
        // Equal lists, in the same order: the local row is gone and every seeded name is
        // untouched.
        assertEquals(seeded, names())
    }
}
