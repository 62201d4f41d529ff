/*
 * Checks that Utils converts between stored integer codes and their display labels (units,
 * services, transport modes, packet and storage types, warehouse status, signature keys), and
 * between the app's date formats. Robolectric supplies a real Context, so labels resolve from
 * string resources. Most checks pair a lookup with its inverse, then add fixed cases for defaults
 * read from shared preferences and for unknown, null or unparsable input.
 */
package com.beldator.sa.execution.utils

import android.app.Application
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.beldator.sa.execution.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Unit codes, code <-> label pairs and date formats that the jobs store and show. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UtilsConversionsTest {

    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Test
    fun unitCodesAndDefaults() {
        // volume 3/13 CFT, 4/16 CBM; weight 5 lb, 14 kg; length 17 in, 18 ft, 19 cm
        for (code in intArrayOf(3, 4, 13, 16)) assertEquals(code, Utils.getVolUnitInt(ctx, Utils.getVolUnitStr(ctx, code)))
        assertEquals(listOf("CFT", "CBM"), listOf(Utils.getVolUnitStr(ctx, 3), Utils.getVolUnitStr(ctx, 4)))
        // A lower-case "cft" still maps to code 3, so the label lookup does not depend on case.
        assertEquals(3, Utils.getVolUnitInt(ctx, "cft"))
        assertEquals(listOf(5, 14), listOf(Utils.getWtUnitInt(ctx, "LBS"), Utils.getWtUnitInt(ctx, "kg")))
        // Length labels map to codes 17, 18 and 19 in the order Inch, Feet, CM.
        assertEquals(listOf(17, 18, 19), listOf("Inch", "Feet", "CM").map { Utils.getLengthUnitInt(ctx, it) })
        assertEquals("(CBM)", Utils.getVolUnitTostrWithBracket(ctx, 4))
        // The label for a code is the string resource that vUnitRes holds at that code's index,
        // here index 13.
        assertEquals(ctx.getString(Utils.vUnitRes[13]), Utils.getVolUnitStr(ctx, 13))

        // the settings screen stores codes; the summaries read them back as labels
        ctx.getSharedPreferences(Utils.SHARED_PREF, Context.MODE_PRIVATE).edit()
            .putInt(Constants.DEFAULT_VOLUME_UNIT, 4).putInt(Constants.DEFAULT_WEIGHT_UNIT, 5).commit()
        // Code 4 is stored as an int, comes back from getAppSettingSharedPref as its label, and
        // that label converts back to 4.
        assertEquals(4, Utils.getVolUnitInt(ctx, Utils.getAppSettingSharedPref(ctx, Constants.DEFAULT_VOLUME_UNIT)))
        // The weight default of code 5 written above is read back as the label "LBS".
        assertEquals("LBS", Utils.getDefaultWeightUnitStr(ctx))
        // 1000 litres is one cubic metre, which is about 35.3147 cubic feet; the tolerance of
        // 0.001 covers float rounding.
        assertEquals(35.3147f, Utils.convertLToCF(1000f), 0.001f)
    }

    @Test
    fun codeLabelPairs() {
        assertEquals(12, Utils.getServicesInt(ctx, Utils.getServiceStr(ctx, 12)))
        // The seventh entry (index 6) of the services_type array maps to code 7, so codes follow
        // 1-based positions in that array.
        assertEquals(7, Utils.getServicesInt(ctx, ctx.resources.getStringArray(com.beldator.sa.execution.R.array.services_type)[6]))
        assertEquals(listOf("Road", "Air", "Sea", "Rail"), (1..4).map { Utils.getTransportModeStr(ctx, it) })
        assertEquals(9, Utils.getPacketTypeInt(ctx, "All"))
        assertEquals("Vehicle", Utils.getPacketTypeStr(ctx, 4))
        assertEquals(2, Utils.getWarehouseStatusInt(ctx, "Inactive"))
        // Storage type codes 3, 4, 5, 6 and 7 give spinner positions 0, 1, 2, 0 and 1.
        assertEquals(listOf(0, 1, 2, 0, 1), listOf(3, 4, 5, 6, 7).map { Utils.getStorageTypeSpinnerPosition(ctx, it) })
        assertEquals("putaway_summary", Utils.getStorageSummeryTypeToStr(Utils.getStorageSummeryTypeToInt("putaway_summary")))
        // keys that JobDataSource.getSign/saveSign know
        assertEquals("com.beldator.sa.survey.SupervisorSummarySignatnatureJob", Utils.setSignConstant("Supervisor", "Job_Summary_Summary"))
        assertEquals("com.beldator.sa.survey.CustomerSummarySignaturePacking", Utils.setSignConstant("Customer", "Packing_Summary"))
        // A service code with no label gives an empty string, not an exception.
        assertEquals("", Utils.getServiceStr(ctx, 99))
    }

    @Test
    fun dateFormats() {
        // A dd/MM/yyyy date and an HH:mm time combine into an ISO string with seconds; without a
        // time the result is midnight.
        assertEquals("2024-12-25T14:30:00", Utils.getIsoDateString("25/12/2024", "14:30"))
        assertEquals("2024-12-25T00:00:00", Utils.getIsoDateString("25/12/2024"))
        // A null date gives an empty string.
        assertEquals("", Utils.getIsoDateString(null))
        assertEquals("25/12/2024", Utils.getReadableDate("2024-12-25T14:30:00"))
        // An ISO string with milliseconds still parses, and only hours and minutes are kept.
        assertEquals("14:30", Utils.getReadableTime("2024-12-25T14:30:00.000"))
        assertEquals("25/12/2024", Utils.getAllocatnDateFormat("2024-12-25T00:00:00"))
        // getReadableDate returns null for input it cannot parse, while getLocalizedDate returns
        // that input unchanged.
        assertNull(Utils.getReadableDate("not a date"))
        assertEquals("not a date", Utils.getLocalizedDate("not a date"))
        assertEquals("01/01/1970", Utils.dtpSelectionTimestampToDate(0L))
    }
}
