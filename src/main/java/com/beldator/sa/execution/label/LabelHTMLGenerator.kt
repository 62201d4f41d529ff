/*
 * Builds HTML table fragments for printable labels: vehicle allocation labels, warehouse location
 * labels and four packet label layouts. Each public builder reads on/off switches from a filter
 * map, opens a bordered table with HTML_TABLE_START, and appends rows. The rows are made of cells
 * from createCell or createShippingCell and are filled by the small paragraph helpers. Each
 * builder then closes the table with HTML_TABLE_END. Tracking paragraphs call getBarcode, which
 * renders a QR code or barcode through Utils and inlines it as a base64 PNG data URI. The returned
 * fragments carry no page wrapper; HTML_START and HTML_END hold one that none of these builders
 * append.
 */
package com.beldator.sa.execution.label

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils

import com.beldator.sa.execution.PacketLabelGenerateActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.utils.Utils

import java.util.HashMap

/**
 * Holds only the Context and no mutable state. The output of every builder depends only on its
 * arguments, string resources and the stored logo-alignment preference, so calls can be made in
 * any order.
 */
class LabelHTMLGenerator(private val context: Context) {

    /**
     * Rows come out in a fixed order: vehicle name/number, driver name/mobile, cost/remarks, date,
     * then the tracking code. Each pair shares one row. When only one member of a pair has a
     * value, that cell spans both columns (colspan 2), so each row is filled across. formatType 0
     * puts a QR code beside the date. formatType 1 puts a barcode in its own row. Any other value
     * puts a QR code in its own row.
     */
    fun createVehicleAllocationLabel(vA: VehicleAllocation, scanID: String, filter: HashMap<String, Boolean>, formatType: Int): String {

        // Missing keys default to shown for the vehicle and driver fields and to hidden for cost,
        // dates and remarks. For example, an empty map gives the vehicle row, the driver row and
        // the tracking row only.
        val vName = filter["vehicle"] ?: true
        val vNo = filter["vehicle_number"] ?: true
        val dName = filter["driver"] ?: true
        val dNo = filter["mobile"] ?: true
        val cost = filter["cost"] ?: false
        val dt = filter["dates"] ?: false
        val rem = filter["remarks"] ?: false

        val sb = StringBuilder()
        sb.append(HTML_TABLE_START)

        if (vName || vNo) {
            sb.append(HTML_TABLE_ROW_START)
            // The name cell takes one column when a number cell will follow, otherwise two. Its
            // right-border flag is vNo, but createCell only draws that border for cells that are
            // not colspan 2, so the flag only shows when both cells are present.
            if (vName && !vA.vehicleName.isNullOrBlank()) {
                sb.append(
                    createCell(
                        addParagraph(
                            context.getString(R.string.name),
                            vA.vehicleName.orEmpty(),
                            true
                        ), if (vNo && !vA.vehicleNumber.isNullOrBlank()) 1 else 2, vNo
                    )
                )
            }
            // This test mirrors the colspan choice above, so the two cells always fill the two
            // columns together. For example, a name with a blank number gives one name cell with
            // colspan 2 and no number cell.
            if (vNo && !vA.vehicleNumber.isNullOrBlank()) {
                sb.append(
                    createCell(
                        addParagraph(
                            context.getString(R.string.vehicle_number),
                            vA.vehicleNumber.orEmpty(),
                            true
                        ), if (vName && !vA.vehicleName.isNullOrBlank()) 1 else 2
                    )
                )
            }
            sb.append(HTML_TABLE_ROW_END)
        }

        // The row is opened only when at least one of driver name or mobile will actually produce
        // a cell, so a flag without a value adds nothing.
        if ((dName && !vA.driverName.isNullOrBlank()) || (dNo && !vA.driverMobile.isNullOrBlank())) {
            sb.append(HTML_TABLE_ROW_START)
            // borderRight is true only when the mobile cell follows. This draws the divider
            // between the two half-width cells and leaves a lone full-width cell without one.
            if(dName && !vA.driverName.isNullOrBlank()) {
                sb.append(
                    createCell(
                        addParagraph(
                            context.getString(R.string.driver_name),
                            vA.driverName.orEmpty()
                        ),
                        if (dNo && !vA.driverMobile.isNullOrBlank()) 1 else 2,
                        borderRight = dNo && !vA.driverMobile.isNullOrBlank()
                    )
                )
            }
            if (dNo && !vA.driverMobile.isNullOrBlank()) {
                sb.append(
                    createCell(
                        addParagraph(
                            context.getString(R.string.mobile),
                            vA.driverMobile.orEmpty()
                        ),
                        if (dName && !vA.driverName.isNullOrBlank()) 1 else 2
                    )
                )
            }
            sb.append(HTML_TABLE_ROW_END)
        }

        // A cost of exactly 0f counts as absent, so a zero cost is never printed even with the
        // cost filter on. Remarks must be non-blank to count.
        if ((cost && vA.cost != 0f) || (rem && !vA.description.isNullOrBlank())) {
            sb.append(HTML_TABLE_ROW_START)
            // The cost is printed with Float.toString, so 1500f prints as "1500.0" and values of
            // ten million or more switch to exponent form such as "1.0E7".
            if(cost && vA.cost != 0f) {
                sb.append(
                    createCell(
                        addParagraph(
                            context.getString(R.string.cost),
                            vA.cost.toString()
                        ),
                        if (rem && !vA.description.isNullOrBlank()) 1 else 2,
                        borderRight = rem && !vA.description.isNullOrBlank()
                    )
                )
            }

            // The remarks cell spans both columns unless a cost cell was written before it in this
            // row.
            if(rem && !vA.description.isNullOrBlank()) {
                sb.append(createCell(addParagraph(
                    context.getString(R.string.remarks),
                    vA.description.orEmpty()
                ), if (cost && vA.cost != 0f) 1 else 2))
            }
            sb.append(HTML_TABLE_ROW_END)
        }

        // set once the tracking code has been placed beside the date
        var isTrackingCodePlaced = false
        // Every comma in the date gets a space after it, so "a,b" prints as "a, b". The date
        // cell's width and border depend on formatType, as described below.
        if (dt && !vA.date.isNullOrBlank()) {
            sb.append(HTML_TABLE_ROW_START)
            sb.append(
                createCell(
                    addParagraph(
                        context.getString(R.string.date),
                        vA.date.orEmpty().replace(",", ", ")
                    ), if (formatType == 0) 1 else 2, formatType == 0
                )
            )
            // For format 0 the date cell is given half the width and a right border. The QR code
            // (type 0) sits beside it, and isTrackingCodePlaced stops a second tracking row from
            // being added.
            if (formatType == 0) {
                // This is set before the QR cell is appended so the standalone tracking row below
                // is skipped for this label.
                isTrackingCodePlaced = true
                sb.append(
                    createCell(
                        createTrackingParagraph(
                            scanID, 0,
                            context.getString(R.string.v_tracker_id)
                        ), 1
                    )
                )
            }
            sb.append(HTML_TABLE_ROW_END)
        }

        // This covers every case where the date row did not host the code: dates hidden, a blank
        // date, or any formatType other than 0. Type 1 gives a barcode and all other values a QR
        // code, spanning both columns.
        if (!isTrackingCodePlaced) {
            sb.append(HTML_TABLE_ROW_START)
            sb.append(
                createCell(
                    createTrackingParagraph(
                        scanID, if (formatType == 1) 1 else 0,
                        context.getString(R.string.v_tracker_id)
                    ), 2
                )
            )
            sb.append(HTML_TABLE_ROW_END)
        }

        sb.append(HTML_TABLE_END)
        return sb.toString()
    }

    /**
     * formatType 0 stacks the title, a volume/area pair, the location and a barcode in separate
     * rows. Any other value puts all the text in one cell beside a QR code. upto selects the title
     * through getWarehouseTitle. A null bay name prints as an empty bold value.
     */
    fun createWareHouseLabel(
        bay: Bay,
        upto: Int,
        location: String,
        scanID: String,
        formatType: Int,
    ): String {
        val sB = StringBuilder()
        sB.append(HTML_TABLE_START)
        if (formatType == 0) {
            // one detail per row, barcode at the bottom
            sB.append(HTML_TABLE_ROW_START)
            // The title cell spans the full width. Its label reflects the hierarchy level passed
            // in upto, and the bay name is shown in bold.
            sB.append(createCell(addParagraph(getWarehouseTitle(upto), bay.name ?: "", true), 2))
            sB.append(HTML_TABLE_ROW_END)

            sB.append(HTML_TABLE_ROW_START)
            // "%3.2f" always gives two decimals with a minimum width of three, so 12.5 prints
            // "12.50". String.format uses the default locale, so the decimal separator may be a
            // comma on some devices.
            sB.append(
                createCell(
                    addParagraph(
                        context.getString(R.string.volume),
                        String.format("%3.2f", bay.volume) + " " + Utils.getVolUnitStr(context, bay.unit)
                    ), 1, true
                )
            )
            sB.append(
                createCell(
                    addParagraph(
                        context.getString(R.string.total_area),
                        String.format("%3.2f", bay.totalArea) + " " + Utils.getVolUnitStr(context, bay.unit)
                    ), 1
                )
            )
            sB.append(HTML_TABLE_ROW_END)

            sB.append(HTML_TABLE_ROW_START)
            sB.append(createCell(addParagraph(context.getString(R.string.location), location), 2))
            sB.append(HTML_TABLE_ROW_END)

            sB.append(HTML_TABLE_ROW_START)
            // In this layout the tracking code is a barcode (type 1), captioned with the label_no
            // string instead of the default tracking title.
            sB.append(
                createCell(
                    createTrackingParagraph(scanID, 1,
                        context.getString(R.string.label_no)), 2
                )
            )
            sB.append(HTML_TABLE_ROW_END)

        } else { // all details in one cell beside a QR code
            sB.append(HTML_TABLE_ROW_START)
            // The four paragraphs are concatenated into a single cell so that all the text stays
            // in one column next to the QR code.
            sB.append(
                createCell(
                    addParagraph(getWarehouseTitle(upto), bay.name ?: "", true) +
                            addParagraph(
                                context.getString(R.string.volume),
                                String.format("%3.2f",bay.volume) + " " + Utils.getVolUnitStr(context, bay.unit)
                            ) +
                            addParagraph(
                                context.getString(R.string.total_area),
                                String.format("%3.2f",bay.totalArea) + " " + Utils.getVolUnitStr(context, bay.unit)
                            ) +
                            addParagraph(context.getString(R.string.location), location), 4, true
                )
            )

            // The QR cell is passed colspan 3 and rowSpan 4. createCell treats every colspan other
            // than 2 as a half-width cell, so this cell and the text cell each get width 50%.
            sB.append(
                createCell(
                    createTrackingParagraph(scanID, 0, context.getString(R.string.label_no)),
                    3, rowSpan = 4
                )
            )
            sB.append(HTML_TABLE_ROW_END)
        }
        sB.append(HTML_TABLE_END)
        return sB.toString()
    }

    /**
     * Maps the upto level constants from PacketLabelGenerateActivity to a title string. Any value
     * other than the aisle, bays or levels constants falls through to the bin title.
     */
    private fun getWarehouseTitle(up: Int): String {
        return when (up) {
            PacketLabelGenerateActivity.UP_TO_AISLE -> context.getString(R.string.w_generate_aisle)
            PacketLabelGenerateActivity.UP_TO_BAYS -> context.getString(R.string.w_generate_bay)
            PacketLabelGenerateActivity.UP_TO_LEVELS -> context.getString(R.string.w_generate_level)
            else -> context.getString(R.string.w_generate_bin)
        }
    }

    /**
     * Builds one <td>. The bottom border is on by default. Colspan 2 gives width 100%; every other
     * colspan gives width 50%, plus a right border when borderRight is set, so borderRight has no
     * effect on full-width cells. text is inserted unescaped because callers pass HTML already
     * built by the paragraph helpers. Example: createCell(x, 1, true) yields a cell with colspan
     * 1, rowspan 1, a bottom border, width 50% and a right border.
     */
    private fun createCell(
        text: String,
        colspan: Int = 1,
        borderRight: Boolean = false,
        borderBottom: Boolean = true,
        rowSpan: Int = 1
    ): String {
        return "<td colspan=\"$colspan\" rowspan=\"$rowSpan\" style=\"vertical-align: center; ${if (borderBottom) "border-bottom:1px solid #000;" else ""} margin-left:12px; ${if (colspan == 2) "width: 100%" else "width: 50%; ${if (borderRight) "border-right: 1px solid #000;" else ""}"}\">$text</td>"
    }

    /**
     * dimens[0] is the width and dimens[1] the height, defaulting to 400 and 40 pixels when null.
     * The array must hold at least two entries or indexing throws. logoSrc must be raw base64 PNG
     * data because the data URI prefix is added here. The alignment is read from preferences on
     * every call.
     */
    private fun addLogo(dimens: Array<Int?>, logoSrc: String): String {
        return StringBuilder().append("<center>").append(
            "<img align=\"${getLogoAlign()}\" " +
                    "width=\"${dimens[0] ?: 400}px\" " +
                    "height=\"${dimens[1] ?: 40}px\" " +
                    "src='data:image/png;base64,$logoSrc'/>"
        ).append("</center>")
            .toString()
    }

    /**
     * Appends one bordered image per true flag, in the fixed order recycle, top, fragile. The
     * first two are 50 by 50 pixels and the fragile image is 150 by 50. With all flags false the
     * result is an empty centered block; callers avoid that by checking the flags first.
     */
    private fun createImageHandlingParagraph(
        recycle: Boolean,
        top: Boolean,
        fragile: Boolean
    ): String {

        val sB = StringBuilder()
        sB.append("<center style=\"padding: 5px;\">")
        if (recycle)
            sB.append("<img style=\"border: 1px solid #000; padding: 5px;\" width=\"50px\" height=\"50px\" src='data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAYAAAAeP4ixAAAACXBIWXMAACMmAAAjJgE8EKgTAAAAGXRFWHRTb2Z0d2FyZQB3d3cuaW5rc2NhcGUub3Jnm+48GgAAA+RJREFUaIHV2kuIHFUUBuAvg45hzPQEnY26SNyoONFAjPgiREUX4mslohkxGxcixIXIgOJr52PiAyI4Igi6cCUuRkXiI/hAUdGF4CM+wEciCrqISnCmNePiVjO3e6q6bk13FeaHw3R1nXPv+ev2uefcU0N92IRFLPWR3/EyLqzRj0oYw214CBdE3+/Wn0hH2tjZnLv5WIO9lp36B5dm91r4WRqZBZzVpOO9mM5x6husze7vyLlfJO8KD6ZxtHCwwKm7I723CnTyZEdDvnfh8T4OHcapmd6ZygO/I79gIppjDPdhsi4SZwtB2s+plyL91MBfwmOZzfU4gK/qIrEG7yU6dUVmUyXw23gnun6qLiI3Jzq0hBcjuxsr2MVyQx0kqjzZf3Fuj32VwO/IyXUQebKCA3ty7KsE/pKa4mOLkPBSHPgNJxaMUyXwk+JjpCKRSfyaqDsj1FJ5+LzCnG9X0K2Ecczq//P4QP5DOgOv97FrLD5iTGFfzsRtbO7RHRGS2kJFEvvrJhHjavwYTT5boHcMzhF+cvM4pJxIbfmjCMfjfnyLdYk2KcRqyR8pWFuuUohRXCQUm3vxl5rjY73wNOvG0OdYL8TBo/hEyCPnD3uSimilKK3DZXhQKAzzttmZmhwsw0mYE85AE703UxzvlVeb8DrCsbhd94awu1dpWjjMVNnf/9BMnMC1wm6Yl6829SpP4AnlB6VYzquZwOnCyvfzofCMvw1HSoybiJNbpT/U6bwBZhON646TQc74TlGtFqo7Th6p4Ms9seEdFQybiJNxofGQ4scXcam9cRWTbR/E0xL8iTsTdTfGRFIOTIt4TtgQ4OJ0v1aFF4SjQhm6fJ9SvmM9nOluxYeaySdTygN/RXKc76N8QHeJPoJbcNqQHG7h3oJ7/XbT7+SUK1sVr0qdZ4MW3le8pY9b2WM+gleE+isXeauyT31d8g6Jsty0GddlciU2lA28RfeqtIU+bx1oCY2KgZNsXqB+KiZZVdn1HnyWfd6G4xLG3Y+fSnRaeE332WZSqMRT0JbQKuqsSpz+L5eeKHclkIhXYjXydDnXgHnclH0eFVqXwyAyDBKLlt+9lGKD5QCfqThREZE4sAeRuVQSvZOn9KDKiAyLxIKcHSul97td4mG/BA/ofnW9WjyLH3q/TCEyNoTJCf2qNwccoy30FlYghchHwpIOisO4RloRWIQ5fD+IE88YTrATVng1b62+FEqVgTAqvGn9ewhEqpJZxPM4od+AVeunlvCOoyz4UzL7mPAPNZdE332Mu6LrQ/g6+/u/xhjesPz0m278DRUxmaOaCMtkjnoiBDKpzYYV+A80Xdo6GFYV9QAAAABJRU5ErkJggg=='/>")
        if (top)
            sB.append("<img style=\"border: 1px solid #000; padding: 5px;\" width=\"50px\" height=\"50px\" src='data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAACXBIWXMAAAF5AAABeQGfAOmRAAAAGXRFWHRTb2Z0d2FyZQB3d3cuaW5rc2NhcGUub3Jnm+48GgAAA85JREFUeJztnU+IlGUcxz+7jaxZIGaiGBhdjFUI+nMpxUOHNAhPJgpb5EGxQi+RiV6WQukSBdLNQMVLnTTQU0F16JDesi5aEBYi/mELVslcx8PruL3NzowXnR/zbM3+vzc4bqQ8Xq1wRH3zH29JO/2WnhDrtVCZzk3o9WDp6YMzAB8dbiHjzvjOsAQBjJl5wuZIsm9Ol4O5VUhWD5o1vAUvRm0mR9gc+gUr1rq97dqDyYGslD6jqeP6rvLs7gsnQEvG8DlsdfmTlcQ+jOa9sTwHWJwK5Nc1jQKXj9bpSy7K4e78+pU8nLwMVChvgFBwH83Dxf8PkdK1bOdabd1WGLxJBpzoFeqhwmVHqqdsBCmvH5x/xqb2g9ejHGW4pM5lNlsf8Wd1o7DJn04NJf8A7AHK2PMJlbKSWQ0p5XRp2hOHTTMvdxJoshhDKLmgW62TJqLS5sjLzt5NpA0bnqcu3tsU5s0yR2NmtGqcJbP+ORXRj8n1HRnB0MmbgdQ1r7FXeabzEaJnl3FY5MxH0C0MLcyHUP6H+w2n+cGjpS7IjanrCUq1ICr9vxGRtiFw9eUjnR3h4u+GbuUz9KzEKOSkMCPmlNrBktLT9T5HqGVNxoRQJjnnwRgx+AOWzFYxJlsyowCXWRbD3HO5OjlxvS/sf9o3Yo3wYbrCyb8LHbwlHmGdWQafCI5LvdA7CZY7AZbdaz5cdU9+1X1kTAOqFI7g/Gi7r/sP7vjPXUkzEmWUsY2DXNXRRMjCoQzFcUKIPSeEEa3iP5UJQMOLjS1HmuSoXcnM9bUWHjcy48bXXu/t3/MEk/tCrdbtPeg/VLXfTFu8VTaxV/gVDHmOBwYFb8MqsbtUCzPqPPiCLdy2iBWX9MnXs3Gu4XyRfsg9d9+ND9QBWVzOI9S/eNEXtQvpzwGl0dkHPSjhTbLYjqKTpFnZJW4ixs6Tu8jU7PWvKxg3v9hV6fHKwr4Mj0c6zP3zY25eQLZt+lVGRX9E6QknYdpFQCN4AOB1fCwb/Tr90MqxQz94+UCe2obD1zTuoaXc4d47R0QltGZd/IF3vruQxDNg+hW2r1+VYdKlBnVrfjN1WqBVCPrUuMSu5cwkmGW88RtNXNIUV3Fc/A3A3VlCHkl09xtzJRLbmIyGO8LP/r+3ZbjK7DDEC8MNsTxeg/4bGO+tn5jyJibqOVVPVxW0drVkwdKrbNP2Ee7cWyOAfDK2f9IOgp3NRTvq2ufHNIFr10RELDyd0tqaJjFvIhRw5Fm2Nb1V4uKmFv8CcR+UYr6m5lJL4kOtZi/0Vuw0ozY8pW3HObK1U3BoP7A1/PHIYwqs2bN4KEFMjxc2mkw3r5S1kF/EZOXa6Rq2LC3O2TP9uIFVaWH9nyxkzdt84KeP6KlRKIZ9kWKvdHtH2jCkj5SXeDWfvl5Fz9Gkjkqu1PXIWuk5qKT8ZwBm2jXGQAAtJY2wtNvrZGb5ekYWtwXdR5ZQhdrDUgOYgBU/IVJ/m9W5QfvzhuWX4J7ywm11d8f4cEDTN3Z9pQ7jk8XHCsfVLqiMX/rF+F8/7wg+OpvXi/K7czWd0ysyOYC9rJWqvcJYB0TbDOQ5a/37MBYjndt/9YrL5hkMVuuPGa3n/FA7l4txbmS10lfemXfiqUDVM9NY0Yy58VOHgMsRjx3z0gXjFoWnsX7jiGpvr3N5MxNTcXcbnhdtOIJXWeXy6WHkUNMNiUdNBOFpMy8bKzr7PeWNQ8Knsj89nXMu7ebaGUEcw4V9I4XOSDmKGnx6YvgO5FSCQ2mD6GV8jEqB/sp5S8cqqxOu/SVXcd+XoawmnbCeuCfuoDUy81v8mRtrbmGQ6hibnbv9p6VbSzQnxeMvX/xjR+iB3vxSNqWCwXUZllSpvvdNOpv2sRVuenq2cXfuTjGVM9KyIJi+/dCL5fG6jPjyzdlCXlbf/NKO1vrjYV95vP7wUaIHzu32Q5/4PjxnKujMiiVoYFr8j+lfFVtjhNMHQEvmhC4f5iw3vF+vD9zxGCxmNH4/nrbqqtl3H8QbtvqFbcLr2uAsfWvt/wEvZq1JNhw5jP06wZqrcg9ucLdq7qt7dd8d86dvCtHsJkSmI4IJHW9DkeI6nkQXFpJw+dS8hdkxLSGKO0Hg7s7y1dlDFm8KUSvuOxQkVYcPufOZtRJtE+q4u4jjV+cOeoD/27eORNzcWl94Hu4lq4RyDrJuB/w7G8p/R+3pv2esDqNEMo0YbFzN/LWoNaPV5Hq6FqfXHRE2p2mOk1JLaUHLyS1xurK8CZQbCLpm+xoGlqzMFZ4U5aQXR9EQQHUIDg4Wl5Dua9Z0g+f78/mMPbqT+lXrDD52Ge9ZTxz6tqd93pCXhcrYhl2ZoDzmBHt0YtzNSMRzwYFeJI3lU9LPcC9bzc4sqBFT9BBxqx2ZvpFr/TVy5fVptjTSJ89sbV8DW0mS8iJuaAYBl6K4EkZd+aPxfyA6c4kvzPwYbmSVxL9ONg4O4ju7XQD9Vn6AJQfJGqMPIv8GPR6qM9/dOrxfX6PAfzfX8LuWZO6v3YTOHeB8bXUZDbuhMRgMz4SKUjkGP8XvEn6sNmGc8SSxKyh6GfMD6dmr5pXMxhnbgufM58RtP4fiu83xnbPZjCHu5XD2jSs0lHeT8CBm0u2d0x7fedf2fzjf1mO3lA3BnPKY97W6vJpLx8NU7aabJzv7tL65mk92B0iq4mJZMmBlZZn3fd6+O7+yPv4fgi1rjA+NO4yWNqJP0sxrfn0R1z45uLRnRePT8KhQvHxq+VG+Nv7jGPvxMkvpV1ujFzqf6T5+rWzNjTbwoD68f+tv0e9Sa+1hO/ZaXsH8H3/uvvPdv0eKGb7fLX0d3Ko2uvv+0dh8Vxf8P3qWU2qfOuX/r7cP/VvVE1OE//oP/D/lb9Tf0FXzQAAAABJRU5ErkJggg=='/>")
        if (fragile)
            sB.append("<img style=\"border: 1px solid #000; padding: 5px;\" width=\"150px\" height=\"50px\" src='data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAJYAAAAyCAYAAAC+jCIaAAAACXBIWXMAAAF5AAABeQGfAOmRAAAAGXRFWHRTb2Z0d2FyZQB3d3cuaW5rc2NhcGUub3Jnm+48GgAACmpJREFUeJztnX2QVWUdxz83f0gsdHEX1hHGDd1YiBAkd7e2JhGp0xBXBCRDbCTfGpmQAAAgAElEQVR42u3dWWCVJdbwfy9pGqZJgwLI4IhjIhGDvnCDLj0wzBBDJDcCMsLiAxLwDyDdmnhBAI0V2NbwcnD4AeEXjXX/OCB0y0JTdnAEoWJYwqyQCDEH+f8BKW6eLzzP65+T7A9I6rzz8fpPm4Zb3d0dXyKwnJsk1ZWLQq1hm8YB7gjnbCmJXlJJlKLbQ6rRIzdqRUNBJYFlSblkbN/VbVdfZf6b0+D4Yqb3uLBt9p22FqfXzrVkAAjl7pEYKs/ShpmLqpr56YZXGmOx9OKPpxEWY5G2CXUSqTMZqjzHmSvQEUgOPDnaM5oW6X4z3JQ8h4IXqzEaRyxr6Wd79Yrc8fG4QzE7ClG5gvpPb47OEhvpoqk14TBQqGnkiNRXfocHqQFp8ahS7ahpxKMObYFNU+BM2hgxt8E6/pAnNJ6NYgbFRtfkyLB3/s6M2aHpKOO1FbZ3cnvqmq+O/hKNh5xZ2Wv6/czG2dd+oNlN+gmlP9UutxKt59ZzpdKOQfZ1X6OrKKfHWqf/VN2tFfp0nfH2PtgVjqn7I5r2rZlZP5OMS9CmXgW1Ywm70JzuHTX30xKzJc0Yl+8a0CbN6ZidGJGh3TpRbAfyyKuqMiuf5VPfM2WOIt6zq8WnqqL1yrdffeT1rxWq90pSMR1jb3rkKuuVKUeiMkk6J9KqVFkt6V0dGc1nb0mGurFHhLjrb3aRzCxbbI/9Xlhj8wRfiL0+rcojvVjOWRY0asurI0dXJZzSjsI7W+HRGtIq7Ijdd7d/XtE3m5u06PTq2lGPwrSa5Ljo3xLrfr/hYhtiKxbC71pHiHeb41Ei/rqlNu31efKlhzT+xa6WKXR4LPt+OePsYGUbrKyLk2WgIpRGmKrDsleyx5mpGz5d1tfS/yO33HMrLwnGc5lnTG94Ob1cbrSyJHOFLLIG1CtwHDNlvf/0vLSVrNCffcbSx/fVqrRCD8fVtS3cyKi9j+dJjZavvt5lXu9w1VgzCfmVIt5r/PXZq2+yhS6s26qz9CPa+9WWUZ2NWupJnRrLb3NpeZcU1OzG2dCUStM0dQLaZpzTnhemo0pR1XrSW2kTQUaLzVGd4+Wm5nQaeLNpXa4xRNeXbRZcqvxaHrNfJXkJcEWwJm7uXx2kYrEJRRrrDJYT1iKTYfNbbvDQ1UMk3+1q6AjvuiCdVNyZJ8uh6gVAwiZlFPOuKCy+tSWtj+9oikV1+vkdVYp2lGBmfLvv9q+tLKYJJbpf9bf9HWJ+5pqqs8SNj6OU9m/+YmvNdbb4KHhtmWoF85lM9/pU9lBbovUomrbqx9gQMjNyrvWwPnrnGRHhpBPuhTvEG/q5XeqOhsxRB/tLdfcdMSxMNhdrhHHaj/ERDdrJy++ZF1llsw2t1Ki9rKYfLt0dLL19sb7ieUuy9/U4tPLUl3puF9a3teQeTpppdJ1RZtTEyIb7MtAf1fXM9x8FTtz22U42kn87ZKxCJY4eQqOMm/GdSSnL3jKslVJpytZf+ujq/N5baNpVCNVL+iIAs9t1m9ZX4Yi12zrYgxB5cjAV1eJxtUftGy0zymTW6yLWfPvGIe2n1x0cGFFmWNRCSjrUtj2ynXlNKmZz1xyJUhPVbFm5lt52U7XkkGxnkz0fvDV4sYpd26esbbDhNYZXPO7Xt0ZfSOjbjNkLVLu7FBrjrqeVrvEP7q4qUuX8d/27v1JRfxjnjbyJxCpPzt/RQ+6TXaqcpDjmhotIXU4U9+57FWgwg1+5fIRBubzYoPWu0RNTXdKT/0uNXeKT8rYFGdD4ky98L4K2yY/Iq1c9vF1WOdzI4DZVi/K4fbr//xi71GVyzbxW/yolbj3Ok3cFm8bf8E2vqqyXiqn2m5/1p8p1s/6o1cOpVtHLpTbP6pZFdL9dbrJy6l3DZq41KtiPbjsJtLq2bPk9Hl+b+DGa8B0yf+TTl1yH2ua9u49s+tt0VdZUqTiO+UNZ6vBzvYdzNsvWOuS9uuxgNVP70/Xuv1CX/tWJdIzX9xLWPa3dD9+pnerHLv6fsM/PrrdIz2/rXOzfe8TQW/a8q1Gl3mTfu1OTqrTjzcdWnndqVbKXqdSS0JfqhjX7fPrzuAGdbzhWuuu6x3KY/ydL0PjwwSqEp/e0/Lzb7ZqxldWG25yc2l/ebWS1Nz8KbOvXPkyZvyJWXiC99gT8X7jT/XWu/2K3qXe1/71Nbvde52vRazqyQbtW8nvjGL+Vb3rgOIfl3jnG6XzcJlVTvi3Oqr0ZN5h0h6b9/+eU8n36TcOd4dF7W3Wx+yvvAbp9e7bPbv9i9+G8tO+c/6rXZ0K+v+jRnfbTPnV7nrd+0bfsr9Gfn1nyOtsrT9hbwqH+WPLPPlLrx2L7yMPF0fH7f//7sXnHttesXc7XK+F7u3rOPqrbVzXZVV2sXbqhi1Lz5eGx9yXb2O7vDlefJ3CapzuVmz2Vbb9k5bHvtdlQ3Pv+vN76ejlIfVX9uRY1Y8f6sOZ01c1vPdrd+Hm3sVT9Obo8fzzvRnU7+ypbS9bD9qe0dm+/U2b/WdrXlqv7WaW2PrnO3f8/r/v9ud7rPtr1Wvr8L5/XPnr2ro/Kn8+/ckq5t/J55kfY2/t8/q0f5/VXtYv62tZ8TbZSv7jnv0unf3LnP3q1u1unVulxpUTLXsL3bhVWT2/c2v1uvlfd6Yatz2Xlu5V5aXXd/XtU6+v9r6o6V3tuY1+JuaD2p/xv+ZK3/a/vnzIE3JmXu1N/a9L/9ox/4j+HWXuOy5N6vNi9p9V6+N+3fnP6wj/N/x19OBf2Vl/qcd9eKa/rkW9PH2v83xvvvoH90PnLOVmw/+uf3CbH83btv3HXfz3ed7eX7zr/sJ/wR8/w/vVqs3n3dZ8v/V6/ZwLr6dLr+n0/pf4Nr5v77pv/N8zbxvzZ+dfLbl+pPm0xb+dUtutJHvZLf4u5Z6/Vd+Mtv0z8A+7fj9f/HvfJ7fu9P8+6u/b/pd/nA9/25Y/k7hKxw+/5vcgvsf+q9fV/zq5N/rf+Hq9yrUK79Xq/62/zf7jK3F7nf/Zd6Olx8t4e1tbt/p9vk//5WnX+f5Xpn69+/yzvm+/P8f+Nfjmrt9M1Xa/Tn9N2/R//Qdq9vtz/6vy3Za+/X/P37gj8v5N7eY5/5fZ9Of/a/p8T2vNd+49V2/tv2W/+eL/7/u3Yf7/pE5/W/bh9f9b2rs9Xbv+N+7Cvr9e+VHXVbbvff8O+kYTpdu/tK7Wfdu+4x+9f2/93/XX7fb/Ff56vd3+Zf7v+2f3bf7/3+9fuDPvWk3qf86bjX/K/d1t/yX4sL9fDn9tX/+z71YPN7Zpda/tN+0D7/zv1hW3O5v/3J2L/rt4Z4tU7+c+XtTxV3jv/77k7j7i+/6T9X5rTT/sJfv/6DS2rN8O+3+tvb7DU6m2qO/tDfy/L7f5/++5c/2+jet/2/F/+7+qTnjt+v95Pq8X7yvG4X3uvc7T7+Fsu//9KXbLXaz8vT+y/3/6S+D+7T7Jb/6Pnr7r/r8f7x/yv3f5uvPmCfZy2l9uv//pl/8d3bx/5/Wt9X7/9v34/+1q37v/dx7/xtn55Pr9X/m3k7tp69T78vu7cf9L/qt1+3r/p9fvTnPXe6/9y7u9+dv9P/f+b6Pmntwn/tL/bP6vX6b9v/u9/df/N9v+/+b/9/31/9fv/q/vY73z+//u/99d/3n/ve/+e/P/X+vf7o/b//fbXff/L/n/W4f6v/e/wb/7/fb3X6z/1/u3pX//6P/P6/wDsnEfYAAAAElFTkSuQmCC'/>")
        sB.append("</center>")
        return sB.toString()
    }

    /**
     * type 0 renders a 60px square QR code; any other type renders a barcode 60% wide and 30px
     * high. This type uses its own convention and is translated to the companion codes for
     * getBarcode, where 0 becomes CODE_QR_CODE. When getBarcode returns an empty string the img
     * has an empty src. The tracking id caption is HTML-encoded, but the title is inserted raw.
     */
    private fun createTrackingParagraph(
        trackingId: String, type: Int,
        trackingTitle: String = context.getString(R.string.tracking_no)
    ): String {
        return StringBuilder().append("<center style=\"font-weight: bold; font-size: 16px;\">")
            .append(trackingTitle)
            .append(
                "<br/><img width=\"${if (type == 0) "60px" else "60%"}\" " +
                        "height=\"${if (type != 0) "30px" else "60px"}\" src='" +
                        "${getBarcode(trackingId, if (type == 0) CODE_QR_CODE else CODE_BARCODE)}'/>" +
                        "<br/>"
            )
            .append(TextUtils.htmlEncode(trackingId))
            .append("</center>")
            .toString()
    }

    /**
     * Builds a top-aligned <td> for an address block: a bold title at 150% size followed by a
     * colon and a line break, then the HTML-encoded text in a span. The width rules match
     * createCell: colSpan 2 gives width 100%, and anything else gives width 50% with an optional
     * right border. There is always a bottom border and no rowspan.
     */
    private fun createShippingCell(
        title: String,
        text: String,
        colSpan: Int = 1,
        borderRight: Boolean = false
    ): String {
        return StringBuilder().append(
            "<td colspan=\"$colSpan\" style=\"vertical-align: top;" +
                    "border-bottom:1px solid #000;" +
                    " ${if (colSpan == 2) "width: 100%;" else "width:50%;" + if (borderRight) "border-right: 1px solid #000;" else ""}\">"
        )
            .append(
                "<center style=\"margin-left: 12px; margin-right: 3px; text-align:left; vertical-" +
                        "align: top;padding-top: 5px; padding-bottom:5px;\">" +
                        "<b style=\"font-size: 150%;\">$title:</b><br/>"
            )
            .append(
                "<span style=\"word-spacing: wrap; \">" +
                        TextUtils.htmlEncode(text) +
                        "</span>" +
                        "</center>"
            )
            .append("</td>")
            .toString()
    }

    /**
     * Only text is HTML-encoded, e.g. "A&B" becomes "A&amp;B". The title is inserted raw, so it
     * must not contain markup characters.
     */
    private fun addParagraph(title: String, text: String, isBold: Boolean = false): String {
        val encoded = TextUtils.htmlEncode(text)
        return StringBuilder().append(
            "<center style=\"margin-left: 12px;" +
                    "text-align: left; overflow-wrap: break-word;" +
                    " padding-top: 5px; padding-bottom: 5px;" +
                    " vertical-align: center;\">"
        )
            .append(title).append(": ")
            .append(if (isBold) "<b>$encoded</b>" else encoded)
            .append("</center>")
            .toString()
    }

    /**
     * The floats use Kotlin's default toString, so 30f prints as "30.0", unlike the "%3.2f" used
     * for weight and volume. The localized dimensions title sits on its own line above a line such
     * as "L: 30.0   x   B: 20.0   x   H: 10.5   (u)" for a unit string u.
     */
    private fun addDimensionParagraph(l: Float, b: Float, h: Float, unit: String): String {
        val string = context.getString(R.string.dimensions)
        val dim =
            "L: $l   x   B: $b   x   H: $h   ($unit)"

        return "<center style=\"margin-left: 12px;" +
                "text-align: left;" +
                " padding-top: 5px; padding-bottom: 5px;" +
                " vertical-align: center;\">" +
                "$string<br/>" +
                "$dim" +
                "</center>"
    }

    /**
     * Layout: an optional logo, then full-width ship-from and ship-to rows, then a row pairing
     * label/content with weight/dimensions, then the instruction row, the tracking row and
     * optional handling icons. Every filter key defaults to false here. labelType goes straight to
     * createTrackingParagraph, where 0 means QR and anything else means barcode.
     */
    fun generateLabel4ForPacket(
        packet: Packet,
        filters: HashMap<String, Boolean>,
        trackingId: String,
        from: String,
        to: String,
        labelType: Int,
        dimens: Array<Int?>,
        logoSrc: String?
    ): String {
        val sb = StringBuilder()
        val pktLbl = filters["pkt_label"] ?: false
        val content = filters["content"] ?: false
        val dims = filters["dimens"] ?: false
        val wt = filters["weight"] ?: false
        val recycle = filters["recycle"] ?: false
        val fragile = filters["fragile"] ?: false
        val vert = filters["top"] ?: false
        val logoFlag = filters["logo"] ?: false

        sb.append(HTML_TABLE_START)

        // The logo row needs both the logo filter and a non-null logo source. A missing logo
        // string skips the row silently, even when the filter is on.
        if (logoFlag && logoSrc != null) {
            sb.append(HTML_TABLE_ROW_START)
            sb.append(createCell(addLogo(dimens, logoSrc), 2))
            sb.append(HTML_TABLE_ROW_END)
        }

        sb.append(HTML_TABLE_ROW_START)
        sb.append(createShippingCell(context.getString(R.string.ship_from), from, 2))
        sb.append(HTML_TABLE_ROW_END)

        sb.append(HTML_TABLE_ROW_START)
        sb.append(createShippingCell(context.getString(R.string.ship_to), to, 2))
        sb.append(HTML_TABLE_ROW_END)

        // This row is always opened. If none of pkt_label, content, weight or dimens is set, it is
        // written with no cells.
        sb.append(HTML_TABLE_ROW_START)
        val cellBuilder = StringBuilder()
        if (pktLbl) {
            cellBuilder.append(addParagraph(context.getString(R.string.packet_label), packet.label.orEmpty(), true))
        }
        if (content) {
            cellBuilder.append(addParagraph(context.getString(R.string.content), packet.articleName.orEmpty()))
        }

        // The label/content cell takes half the width with a right border when a weight or
        // dimensions cell will follow it, and the full width otherwise.
        if (pktLbl || content) sb.append(createCell(cellBuilder.toString(), if (wt || dims) 1 else 2, wt || dims
        ))
        // The builder is reused, so it is cleared here; otherwise the second cell would repeat the
        // label and content paragraphs.
        cellBuilder.clear()

        if (wt) {
            cellBuilder.append(
                addParagraph(
                    context.getString(R.string.weight),
                    "${String.format("%3.2f", packet.wt)} ${
                        Utils.getWtUnitStr(context, packet.wtUnit)
                    }"
                )
            )
        }

        if (dims) {
            // The full L×B×H line is shown only when all three measures are non-zero. Otherwise
            // net volume is shown instead. For example, length 40, breadth 30 and height 0 prints
            // the volume, with its unit taken from the same lbhUnit code.
            if (packet.length != 0f && packet.breadth != 0f && packet.height != 0f) {
                cellBuilder.append(
                    addDimensionParagraph(
                        packet.length,
                        packet.breadth,
                        packet.height,
                        Utils.getLengthUnitStr(context, packet.lbhUnit)
                    )
                )
            } else {
                cellBuilder.append(addParagraph(context.getString(R.string.volume),
                "${String.format("%3.2f", packet.netVol)} (${Utils.getVolUnitStr(context, packet.lbhUnit)})"))
            }
        }
        // The weight/dimension cell spans both columns when no label/content cell was written
        // before it in this row.
        if (wt || dims) sb.append(createCell(cellBuilder.toString(), if (pktLbl || content) 1 else 2))
        sb.append(HTML_TABLE_ROW_END)

        sb.append(HTML_TABLE_ROW_START)
        // The instruction row is always present. A null description prints the title with an empty
        // value.
        sb.append(
            createCell(
                addParagraph(
                    context.getString(R.string.instruction),
                    packet.description ?: ""
                ), 2
            )
        )
        sb.append(HTML_TABLE_ROW_END)

        sb.append(HTML_TABLE_ROW_START)
        sb.append(createCell(createTrackingParagraph(trackingId, labelType), 2))
        sb.append(HTML_TABLE_ROW_END)

        // The handling-icon row is added only when at least one of recycle, top or fragile is set,
        // so createImageHandlingParagraph never yields an empty row here.
        if (recycle || vert || fragile) {
            sb.append(HTML_TABLE_ROW_START)
            sb.append(
                createCell(
                    createImageHandlingParagraph(recycle, vert, fragile),
                    2
                )
            )
            sb.append(HTML_TABLE_ROW_END)
        }

        sb.append(HTML_TABLE_END)
        return sb.toString()
    }

    /**
     * Layout: an optional logo, ship-from and ship-to side by side, label/content beside
     * dimensions, shipping date beside weight, the tracking code, handling icons, and finally the
     * instructions. The date cell needs both the "date" filter and a non-null shippingDate. Every
     * filter key defaults to false.
     */
    fun generateLabel3ForPacket(
        packet: Packet,
        filters: HashMap<String, Boolean>,
        shippingDate: String?,
        trackingId: String,
        from: String,
        to: String,
        labelType: Int,
        dimens: Array<Int?>,
        logoSrc: String?
    ): String {
        val sb = StringBuilder()
        val pktLbl = filters["pkt_label"] ?: false
        val content = filters["content"] ?: false
        val dim = filters["dimens"] ?: false
        val date = filters["date"] ?: false
        val wt = filters["weight"] ?: false
        val recycle = filters["recycle"] ?: false
        val fragile = filters["fragile"] ?: false
        val vert = filters["top"] ?: false
        val logoFlag = filters["logo"] ?: false

        sb.append(HTML_TABLE_START)
        if (logoFlag && logoSrc != null) {
            sb.append(HTML_TABLE_ROW_START)
            sb.append(createCell(addLogo(dimens, logoSrc), 2))
            sb.append(HTML_TABLE_ROW_END)
        }

        sb.append(HTML_TABLE_ROW_START)
        sb.append(createShippingCell(context.getString(R.string.ship_from), from, 1, true))
        sb.append(createShippingCell(context.getString(R.string.ship_to), to, 1))
        sb.append(HTML_TABLE_ROW_END)

        // hasLabelOrContentCell records that a label or content cell was written, so the
        // dimensions cell knows to take only half the row.
        var hasLabelOrContentCell = false
        // The opening and closing row tags use the same condition, so the tags always pair up and
        // no empty row is written when all three filters are off.
        if (pktLbl || content || dim) sb.append(HTML_TABLE_ROW_START)
        if (pktLbl || content) {
            hasLabelOrContentCell = true
            val cellBuilder = StringBuilder()
            if (pktLbl) cellBuilder.append(
                addParagraph(
                    context.getString(R.string.packet_label),
                    packet.label.orEmpty(),
                    true
                )
            )
            if (content) cellBuilder.append(
                addParagraph(
                    context.getString(R.string.content),
                    packet.articleName.orEmpty()
                )
            )
            // When a dimensions cell will follow, the label/content cell is half width and gets
            // the dividing right border.
            sb.append(
                createCell(
                    cellBuilder.toString(), if (dim) 1 else 2,
                    dim
                )
            )
        }
        // hasLabelOrContentCell decides the width here. The dimensions or volume cell takes the
        // right half beside a label/content cell, or the full row alone. The volume fallback
        // follows the same zero rule as the other layouts.
        if (dim) {
            if (packet.length != 0f && packet.breadth != 0f && packet.height != 0f) {
                sb.append(
                    createCell(
                        addDimensionParagraph(
                            packet.length,
                            packet.breadth,
                            packet.height,
                            Utils.getLengthUnitStr(context, packet.lbhUnit)
                        ), if (hasLabelOrContentCell) 1 else 2
                    )
                )
            } else {
                sb.append(
                    createCell(
                        addParagraph(
                            context.getString(R.string.volume),
                            "${String.format("%3.2f", packet.netVol)} " +
                                    "(${
                                        Utils.getVolUnitStr(
                                            context,
                                            packet.lbhUnit
                                        )
                                    })"
                        ), if (hasLabelOrContentCell) 1 else 2
                    )
                )
            }
        }
        if (pktLbl || content || dim) sb.append(HTML_TABLE_ROW_END)
        // The row opens on the filters alone. With the date filter on, shippingDate null and
        // weight off, it is written with no cells.
        if (date || wt) {
            sb.append(HTML_TABLE_ROW_START)
            // The date cell gets the right border only when a weight cell will follow it.
            if (date && shippingDate != null)
                sb.append(
                    createCell(
                        addParagraph(
                            context.getString(R.string.ship_date),
                            shippingDate
                        ), if (wt) 1 else 2, wt
                    )
                )
            // The weight cell spans both columns whenever the date cell was skipped, either by the
            // filter or by a null shippingDate. For example, with date on, shippingDate null and
            // weight on, weight takes the full row.
            if (wt) {
                sb.append(
                    createCell(
                        addParagraph(
                            context.getString(R.string.weight),
                            "${String.format("%3.2f", packet.wt)} " +
                                    "${
                                        Utils.getWtUnitStr(
                                            context,
                                            packet.wtUnit
                                        )
                                    }"
                        ),
                        if (date && shippingDate != null) 1 else 2
                    )
                )
            }
            sb.append(HTML_TABLE_ROW_END)
        }

        sb.append(HTML_TABLE_ROW_START)
        sb.append(createCell(createTrackingParagraph(trackingId, labelType), 2))
        sb.append(HTML_TABLE_ROW_END)

        if (recycle || vert || fragile) {
            sb.append(HTML_TABLE_ROW_START)
            sb.append(
                createCell(
                    createImageHandlingParagraph(recycle, vert, fragile),
                    2, borderBottom = true
                )
            )
            sb.append(HTML_TABLE_ROW_END)
        }

        sb.append(HTML_TABLE_ROW_START)
        // The instruction row is always last. borderBottom is off because the table's own outer
        // border already closes the bottom edge.
        sb.append(
            createCell(
                addParagraph(
                    context.getString(R.string.instruction),
                    packet.description.orEmpty()
                ), 2, borderBottom = false
            )
        )
        sb.append(HTML_TABLE_ROW_END)

        sb.append(HTML_TABLE_END)
        return sb.toString()
    }

    /**
     * Layout: an optional logo, then ship-from and ship-to side by side, then label/content beside
     * instructions with transport mode. Next comes a details cell with weight, dimensions, service
     * type and goods type beside the tracking code, then optional handling icons. job supplies the
     * transport mode, service type and goods type. A null job gives code 0 for both modes and an
     * empty goods type.
     */
    fun generateLabel1ForPacket(
        packet: Packet,
        filters: HashMap<String, Boolean>,
        trackingId: String,
        from: String,
        to: String,
        labelType: Int,
        dimens: Array<Int?>,
        logoSrc: String?,
        job: Job?
    ): String {
        val sb = StringBuilder()
        val pktLbl = filters["pkt_label"] ?: false
        val content = filters["content"] ?: false
        val dims = filters["dimens"] ?: false
        val wt = filters["weight"] ?: false
        val recycle = filters["recycle"] ?: false
        val fragile = filters["fragile"] ?: false
        val vert = filters["top"] ?: false
        val logoFlag = filters["logo"] ?: false

        sb.append(HTML_TABLE_START)

        if (logoFlag && logoSrc != null) {
            sb.append(HTML_TABLE_ROW_START)
            sb.append(createCell(addLogo(dimens, logoSrc), 2))
            sb.append(HTML_TABLE_ROW_END)
        }

        sb.append(HTML_TABLE_ROW_START)
        sb.append(createShippingCell(context.getString(R.string.ship_from), from, 1, true))
        sb.append(createShippingCell(context.getString(R.string.ship_to), to, 1))
        sb.append(HTML_TABLE_ROW_END)

        sb.append(HTML_TABLE_ROW_START)
        // This records whether the left cell was written, so the instruction cell can choose half
        // or full width.
        var hasLabelOrContentCell = false
        if (pktLbl || content) {
            hasLabelOrContentCell = true

            val cellBuilder = StringBuilder()
            if (pktLbl) cellBuilder.append(
                addParagraph(
                    context.getString(R.string.packet_label),
                    packet.label.orEmpty(),
                    true
                )
            )
            if (content) cellBuilder.append(
                addParagraph(
                    context.getString(R.string.content),
                    packet.articleName.orEmpty()
                )
            )

            // The label/content cell is always half width with a right border, because the
            // instruction cell always follows it.
            sb.append(createCell(cellBuilder.toString(), 1, true))
        }
        // The instruction and transport-mode cell is always written. It is half width beside a
        // label/content cell and full width otherwise.
        sb.append(
            createCell(
                StringBuilder()
                    .append(addParagraph(context.getString(R.string.instruction), packet.description.orEmpty()))
                    .append(
                        addParagraph(
                            context.getString(R.string.trans_mode),
                            Utils.getTransportModeStr(context, job?.transport_mode ?: 0),
                            true
                        )
                    ).toString(), if (hasLabelOrContentCell) 1 else 2
            )
        )
        sb.append(HTML_TABLE_ROW_END)

        sb.append(HTML_TABLE_ROW_START)
        // This is a new builder, separate from the one inside the if block above, which is out of
        // scope here.
        val cellBuilder = StringBuilder()
        if (wt) {
            cellBuilder.append(
                addParagraph(
                    context.getString(R.string.weight),
                    "${String.format("%3.2f", packet.wt)} " +
                            "${Utils.getWtUnitStr(context, packet.wtUnit)}"
                )
            )
        }
        if (dims) {
            if (packet.length != 0f && packet.breadth != 0f && packet.height != 0f) {
                cellBuilder.append(
                    addDimensionParagraph(
                        packet.length,
                        packet.breadth,
                        packet.height,
                        Utils.getLengthUnitStr(context, packet.lbhUnit)
                    )
                )
            } else {
                cellBuilder.append(
                    addParagraph(
                        context.getString(R.string.volume),
                        "${String.format("%3.2f", packet.netVol)} (${
                            Utils.getVolUnitStr(context, packet.lbhUnit)
                        })"
                    )
                )

            }
        }
        // Service type and goods type are appended even when job is null. A null job gives service
        // code 0 and an empty goods type.
        cellBuilder.append(
            addParagraph(
                context.getString(R.string.service_type),
                Utils.getServiceStr(context, job?.jobEnquiry?.service_type ?: 0)
            )
        )
        cellBuilder.append(
            addParagraph(
                context.getString(R.string.goods_type),
                job?.jobEnquiry?.goods_type.orEmpty()
            )
        )

        // The details cell and the tracking cell always split the row in half, with the divider on
        // the details cell. This holds even when the details cell has only service and goods type.
        sb.append(createCell(cellBuilder.toString(), 1, true))
        sb.append(createCell(createTrackingParagraph(trackingId, labelType), 1))
        sb.append(HTML_TABLE_ROW_END)

        // Handling icons form the last row when present, so their bottom border is dropped in
        // favour of the table's outer border.
        if (recycle || vert || fragile) {
            sb.append(HTML_TABLE_ROW_START)
            sb.append(
                createCell(
                    createImageHandlingParagraph(recycle, vert, fragile),
                    2, borderBottom = false
                )
            )
            sb.append(HTML_TABLE_ROW_END)
        }

        sb.append(HTML_TABLE_END)
        return sb.toString()
    }

    /**
     * Layout: an optional logo, full-width ship-from and ship-to rows, then packet label beside
     * order id, then a cell with content, dimensions and instructions beside the tracking code,
     * then optional handling icons. There is no weight or date filter in this layout. Every filter
     * key defaults to false.
     */
    fun generateLabel2ForPacket(
        packet: Packet,
        filters: HashMap<String, Boolean>,
        trackingId: String,
        from: String,
        to: String,
        labelType: Int,
        dimens: Array<Int?>,
        logoSrc: String?,
        job: Job?
    ): String {

        val sb = StringBuilder()
        val pktLbl = filters["pkt_label"] ?: false
        val content = filters["content"] ?: false
        val dims = filters["dimens"] ?: false
        val recycle = filters["recycle"] ?: false
        val fragile = filters["fragile"] ?: false
        val vert = filters["top"] ?: false
        val logoFlag = filters["logo"] ?: false

        sb.append(HTML_TABLE_START)

        if (logoFlag && logoSrc != null) {
            sb.append(HTML_TABLE_ROW_START)
            sb.append(createCell(addLogo(dimens, logoSrc), 2))
            sb.append(HTML_TABLE_ROW_END)
        }

        sb.append(HTML_TABLE_ROW_START)
        sb.append(createShippingCell(context.getString(R.string.ship_from), from, 2))
        sb.append(HTML_TABLE_ROW_END)

        sb.append(HTML_TABLE_ROW_START)
        sb.append(createShippingCell(context.getString(R.string.ship_to), to, 2))
        sb.append(HTML_TABLE_ROW_END)

        // This row is always opened. With pkt_label off and no order id, it is written with no
        // cells.
        sb.append(HTML_TABLE_ROW_START)
        // A null job or a null order id hides the order id cell, and then the packet label cell
        // widens to the full row.
        val hasOrderId = job?.jobOrderId != null

        if (pktLbl) {
            sb.append(
                createCell(
                    addParagraph(
                        context.getString(R.string.packet_label),
                        packet.label.orEmpty(),
                        true
                    ), if (hasOrderId) 1 else 2, hasOrderId
                )
            )
        }
        if (hasOrderId) {
            sb.append(
                createCell(
                    addParagraph(
                        context.getString(R.string.order_id),
                        job?.jobOrderId ?: ""
                    ), if (pktLbl) 1 else 2
                )
            )
        }
        sb.append(HTML_TABLE_ROW_END)

        // Content, dimensions and instructions share one cell on the left. The instruction
        // paragraph is always appended, so this cell is never empty.
        sb.append(HTML_TABLE_ROW_START)
        val cellBuilder = StringBuilder()
        if (content) {
            cellBuilder.append(
                addParagraph(
                    context.getString(R.string.content),
                    packet.articleName.orEmpty()
                )
            )
        }
        if (dims) {
            // The dimension line needs all three measures to be non-zero; otherwise net volume is
            // shown, with its unit taken from lbhUnit.
            if (packet.length != 0f && packet.breadth != 0f && packet.height != 0f) {
                cellBuilder.append(
                    addDimensionParagraph(
                        packet.length,
                        packet.breadth,
                        packet.height,
                        Utils.getLengthUnitStr(context, packet.lbhUnit)
                    )
                )
            } else {
                cellBuilder.append(
                    addParagraph(
                        context.getString(R.string.volume),
                        "${String.format("%3.2f", packet.netVol)} (${
                            Utils.getVolUnitStr(context, packet.lbhUnit)
                        })"
                    )
                )
            }
        }
        cellBuilder.append(
            addParagraph(
                context.getString(R.string.instruction),
                packet.description ?: ""
            )
        )

        // The two cells of this row always split it in half, with the divider on the text cell.
        sb.append(createCell(cellBuilder.toString(), 1, true))
        sb.append(createCell(createTrackingParagraph(trackingId, labelType), 1))
        sb.append(HTML_TABLE_ROW_END)

        if (recycle || vert || fragile) {
            sb.append(HTML_TABLE_ROW_START)
            sb.append(
                createCell(
                    createImageHandlingParagraph(recycle, vert, fragile),
                    2, borderBottom = false
                )
            )
            sb.append(HTML_TABLE_ROW_END)
        }

        sb.append(HTML_TABLE_END)
        return sb.toString()
    }

    /**
     * Reads a stored radio-button resource id from private shared preferences and maps it to an
     * HTML align value. An unset preference defaults to the centre id and yields "center". Any
     * stored id that matches none of the three buttons yields "left".
     */
    private fun getLogoAlign(): String {
        val pref = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        val id = pref.getInt("com.beldator.sa.survey.CstomerSummaryLogoAlignment", R.id.rdoLogoCenter)
        return when (id) {
            R.id.rdoLogoCenter -> "center"
            R.id.rdoLogoLeft -> "left"
            R.id.rdoLogoRight -> "right"
            else -> "left"
        }
    }

    /**
     * The barcode bitmap is requested at 100 by 60 and the QR bitmap at 50 by 50. When Utils
     * returns null, an empty string is returned. Otherwise the result is a PNG data URI.
     */
    private fun getBarcode(trackingId: String, type: Int): String {
        var image = ""
        val b: Bitmap? = if (type == CODE_BARCODE) {
            Utils.generateBarCode(trackingId, 100, 60)
        } else {
            Utils.generateQRCode(trackingId, 50, 50)
        }
        if (b != null) {
            image = "data:image/png;base64,${Utils.bitmapToBase64String(b)}"
            // recycle runs only after the bitmap has been encoded to base64, since encoding reads
            // its pixels. The bitmap must not be used after this point.
            b.recycle()
        }
        return image
    }

    /**
     * CODE_BARCODE and CODE_QR_CODE are the type values getBarcode compares against. They are not
     * the type values of createTrackingParagraph, where 0 means QR.
     */
    companion object {
        const val CODE_BARCODE = 0
        const val CODE_QR_CODE = 1
        /**
         * Opens an HTML page with a title and a mobile viewport meta tag and leaves body open.
         * HTML_END is its matching closing tag pair, for wrapping the table fragments.
         */
        const val HTML_START =
            "<!Doctype html>" +
                    "<html>" +
                    "<head>" +
                    "<title>Labeling</title>" +
                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
                    "</head>" +
                    "<body>"

        /**
         * Opens a centred table 95% wide with no cell spacing or padding and a 1px black outer
         * border. HTML_TABLE_END closes both the table and the centre element, so the two must
         * always be paired.
         */
        const val HTML_TABLE_START =
            "<center style=\"margin-top: 10px;\"><table " +
                    "cellspacing=\"0\" cellpadding=\"0\" " +
                    "style=\"width:95%; border: 1px solid #000;\">"

        const val HTML_TABLE_END = "</table></center>"
        const val HTML_TABLE_ROW_START = "<tr>"
        const val HTML_TABLE_ROW_END = "</tr>"
        const val HTML_END = "</body></html>"
    }
}
