/*
 * Covers a label template made from the settings drawer and one stored directly in the data
 * source. The first test fills in the form and picks a goods type and a colour through
 * ColorPickerActivity. It then uses the generate-labels menu twice, first to write a PDF and then
 * to mail it, and checks the stored template, the PDF name and the attachment. Finally it reopens
 * the template from its list. The second test opens LabelTemplateActivity with a TEMPLATE_ID extra
 * for a format-1 template and checks the PDF text. Both tests wait through LabelsFixture, which
 * polls until the app's background work has produced the file or the chooser.
 */
package com.beldator.sa.execution.labels

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.graphics.drawable.ColorDrawable
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.beldator.sa.execution.ColorPickerActivity
import com.beldator.sa.execution.LabelTemplateActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.LabelTemplate
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.packets.PacketsFixture.app
import com.beldator.sa.execution.warehouses.WarehousesFixture
import org.robolectric.fakes.RoboMenuItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A label template from the settings drawer (ViewLabelTemplateFragment -> LabelTemplateActivity). */
@RunWith(RobolectricTestRunner::class)
class LabelTemplateTest {

    @Test
    fun templateWithAColourSavedAndItsLabelsWrittenAsPdf() {
        PacketsFixture.grantedLogin()
        val (home, page) = LabelsFixture.settingsPage(R.id.nav_generate_label)
        page.requireView().findViewById<View>(R.id.btnAddLabelTemplate).performClick()
        val form = LabelsFixture.next(home, LabelTemplateActivity::class.java)
        form.findViewById<EditText>(R.id.edtLabelDescription).setText("Fragile goods")
        form.findViewById<EditText>(R.id.edtLabelCount).setText("3")
        val goods = form.findViewById<AutoCompleteTextView>(R.id.edtGoodsType)
        WarehousesFixture.pick(goods, 1)
        // The text that the pick put into the field is kept so it can be compared with the
        // reopened form at the end.
        val saved = goods.text.toString()

        form.findViewById<View>(R.id.btnSelectColor).performClick()
        // The start request is only peeked, so it stays in place; receiveResult below needs this
        // same intent to route the picker's result back to the form.
        val pickIntent = shadowOf(form).peekNextStartedActivityForResult().intent
        // The picker's content root holds a LinearLayout, and its fifth child (index 4) is
        // clicked; the asserts below expect this to give Color.RED.
        val picker = LabelsFixture.next(form, ColorPickerActivity::class.java)
        ((picker.findViewById<View>(android.R.id.content) as android.view.ViewGroup).getChildAt(0) as LinearLayout)
                .getChildAt(4).performClick()
        // Robolectric does not deliver an activity result on its own, so the picker's result code
        // and data are handed to the form by hand.
        shadowOf(form).receiveResult(pickIntent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // the live sample shows the description and the chosen colour
        assertEquals("Fragile goods", form.findViewById<TextView>(R.id.txtDescription).text.toString())
        // The cast only holds if the strip's background is a ColorDrawable, and its colour must be
        // the picked one.
        assertEquals(Color.RED, (form.findViewById<View>(R.id.viewColorStrip).background as ColorDrawable).color)

        PacketsFixture.menu(form, R.id.menuGenerateLabels)
        val options = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 0 of the options dialog writes the PDF; item 1, used further down, mails the labels
        // instead.
        options.listView.performItemClick(null, 0, 0)

        // single() fails unless exactly one template is stored, so the generate action saved the
        // form once.
        val template = app.mLabelTemplateDataSource.allLabelTemplate.single()
        assertEquals("Fragile goods", template.labelDescription)
        assertEquals(Color.RED, template.color)
        val pdf = LabelsFixture.writtenPdf("Labels_")
        // The count of 3 entered above is expected at the end of the file name, as in
        // Labels_..._3.pdf; non-empty extracted text shows that the pages carry real text.
        assertTrue(pdf.name, pdf.name.endsWith("_3.pdf") && LabelsFixture.pdfText(pdf).isNotEmpty())

        // mail: the template's labels go to a mail app as a PDF (PacketLabelSendMailTask)
        PacketsFixture.menu(form, R.id.menuGenerateLabels)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        // mailSent keeps polling until an ACTION_CHOOSER start appears, then unwraps the
        // ACTION_SEND intent inside it.
        val mail = LabelsFixture.mailSent(form)
        assertTrue(mail.getParcelableExtra<android.net.Uri>(android.content.Intent.EXTRA_STREAM).toString().endsWith(".pdf"))

        // opened again from its list, the goods type field offers every type, not just the saved one
        home.onNavigationItemSelected(RoboMenuItem(R.id.nav_generate_label))
        // Lets the drawer's page change settle so that rvLabelTemplate holds the saved row before
        // it is tapped.
        LabelsFixture.idle()
        PacketsFixture.tapRow(home.findViewById(R.id.rvLabelTemplate), 0)
        val reopened = LabelsFixture.next(home, LabelTemplateActivity::class.java)
        val goodsAgain = reopened.findViewById<AutoCompleteTextView>(R.id.edtGoodsType)
        assertEquals(saved, goodsAgain.text.toString())
        WarehousesFixture.pick(goodsAgain, 0)
        // Picking index 0 gives the same entry as index 0 of the new form's list, so the reopened
        // adapter still holds the full list and is not narrowed to the saved value.
        assertEquals(goods.adapter.getItem(0).toString(), goodsAgain.text.toString())
    }

    @Test
    fun format1LabelsShowTheirOwnIdsAndTheBranch() {
        PacketsFixture.grantedLogin()
        // This test builds the activity directly instead of going through settingsPage, which
        // grants permissions itself, so it grants them here.
        LabelsFixture.grantPermissions()
        // Stored straight into the data source, bypassing the form; format 1 with startId 7 and
        // labelCount 3 should give labels 7, 8 and 9, and the remaining text fields are set to
        // empty strings.
        val template = app.mLabelTemplateDataSource.createOrUpdateLabelTemplate(LabelTemplate().apply {
            format = 1; startId = 7; labelCount = 3; branch = "Harbour"; trnsType = "Road"
            labelDescription = "Crates"; serviceType = ""; goodsType = ""; originCity = ""; destCity = ""
        })!!
        val form = Robolectric.buildActivity(LabelTemplateActivity::class.java, android.content.Intent(app,
                LabelTemplateActivity::class.java).putExtra("TEMPLATE_ID", template.id)).setup().get()
        PacketsFixture.menu(form, R.id.menuGenerateLabels)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)

        // each label's first row shows its own ID beside the transport mode, and the branch prints
        val text = LabelsFixture.pdfText(LabelsFixture.writtenPdf("Labels_"))
        // With startId 7 and labelCount 3, each label is expected to read its id, a space and the
        // trnsType Road; the branch line is the localized branch title followed by Harbour.
        assertTrue(text, listOf("7 Road", "8 Road", "9 Road", app.getString(R.string.branch) + " Harbour").all { text.contains(it) })
    }
}
