// Pending: the summary part's report members of utils.Utils. They use JobHTMLProvider,
// SurveyHtmlProvider and PdfPageHendler, which compile only once SurveyApp and the data sources are in
// the build (app/compile-excludes.txt). Then paste the block below at the end of `object Utils`
// (utils/Utils.kt), add the imports listed here to that file, and take JobSummaryActivity,
// SendSummaryPdfTask, SendSummaryZipTask, SurveySummaryActivity, the html_utils providers and
// PdfPageHendler out of compile-excludes.txt. Verified in a merged build: see SummaryJobsTest.kt.
//
// Imports to add to utils/Utils.kt:
//   import com.beldator.sa.execution.db.Insurance
//   import com.beldator.sa.execution.db.Job
//   import com.beldator.sa.execution.db.Survey
//   import com.beldator.sa.execution.html_utils.JobHTMLProvider
//   import com.beldator.sa.execution.html_utils.SurveyHtmlProvider
//   import com.itextpdf.text.Document
//   import com.itextpdf.text.DocumentException
//   import com.itextpdf.text.PageSize
//   import com.itextpdf.text.Paragraph
//   import com.itextpdf.text.pdf.PdfPageEventHelper
//   import com.itextpdf.text.pdf.PdfWriter
//   import com.itextpdf.tool.xml.XMLWorkerHelper
//   import java.io.ByteArrayInputStream
//   import java.util.zip.ZipEntry
//   import java.util.zip.ZipOutputStream
//
// ---- block (inside object Utils) ----
/*

    // ---- Summary reports: job/survey summary as PDF and ZIP (summary part) ----

    /**
     * Writes the HTML summary of [job] as a PDF (iText 5 with PdfPageHendler's header/footer) into
     * [file], or, when [file] is a directory, into a file named after the summary and customer in
     * it. Returns the PDF, or null when there is no job or summary type.
     */
    @JvmStatic
    @Throws(IOException::class, DocumentException::class)
    fun createJobSummaryPDF(file: File, context: Context, job: Job?, summaryType: String?, includeVolume: Boolean,
                            goodsId: Long, deliveryId: Long, isAllDeliveryNote: Boolean, deliveryType: Int,
                            hideHeader: Boolean, hideFooter: Boolean, pktInPkt: Boolean, shLBHUnits: Boolean): File? {
        if (job == null || summaryType == null) return null
        val html = summaryProvider(context, job).getSummaryForType(summaryType, true, includeVolume, true,
            deliveryId, goodsId, isAllDeliveryNote, hideHeader, hideFooter, pktInPkt, shLBHUnits)
        val pdf = if (file.isDirectory) File(file, summaryFileName(context, job, summaryType, deliveryType) + ".pdf") else file
        val format = context.getSharedPreferences(SUMMARY_PREF, Context.MODE_PRIVATE)
            .getInt("com.beldator.sa.survey.InventoryFormat", 0)
        val pageEvent = try {
            PdfPageHendler(context, job, summaryType, format, hideHeader, hideFooter)
        } catch (e: Exception) {
            QMLog.Log.e("Utils", "summary header/footer: $e")
            null
        }
        writeHtmlPdf(pdf, html, pageEvent)
        return pdf
    }

    /**
     * Writes the HTML summary of [job] with its photos and signatures (under img/) into a ZIP: [file]
     * itself, or, when [file] is a directory, a ZIP named after the summary and customer in it.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createSummaryZip(file: File, context: Context, job: Job, summaryType: String?, includeVolume: Boolean,
                         goodsId: Long, deliveryId: Long, isAllDeliveryNote: Boolean, deliveryType: Int,
                         hideHeader: Boolean, hideFooter: Boolean, pktInPkt: Boolean, shLBHUnits: Boolean): File? {
        if (summaryType == null) return null
        val html = summaryProvider(context, job).getSummaryForType(summaryType, false, includeVolume, false,
            deliveryId, goodsId, isAllDeliveryNote, hideHeader, hideFooter, pktInPkt, shLBHUnits)
        val name = summaryFileName(context, job, summaryType, deliveryType)
        val images = ArrayList<File>()
        job.packets?.forEach { packet -> packet.photos.filter { it.isSelected }.forEach { p -> p.photo_abs_name?.let { images.add(File(it)) } } }
        summarySignFiles(job).forEach { images.add(it) }
        val zip = if (file.isDirectory) File(file, "$name.zip") else file
        writeHtmlZip(zip, "$name.html", html, images)
        return zip
    }

    /** The survey summary as a PDF, into [file] or a file named after the survey in the directory [file]. */
    @JvmStatic
    @Throws(IOException::class, DocumentException::class)
    fun createSurveySummaryPDF(file: File?, context: Context, survey: Survey, insuranceList: ArrayList<Insurance>?,
                               isClientCopy: Boolean, includeVolume: Int): File? {
        if (file == null) return null
        val html = surveyProvider(context, survey, insuranceList).getHTMLSummary(isClientCopy, includeVolume == 1, true, true)
        val pdf = if (file.isDirectory) File(file, "Survey_Summary_${survey.id}.pdf") else file
        writeHtmlPdf(pdf, html, null)
        return pdf
    }

    /** The survey summary as HTML with its photos under img/, zipped into [file] (or into the directory [file]). */
    @JvmStatic
    fun createSurveySummaryZip(file: File?, context: Context, survey: Survey, insuranceList: ArrayList<Insurance>?,
                               isClientCopy: Boolean, includeVolume: Int): File? {
        if (file == null) return null
        return try {
            val html = surveyProvider(context, survey, insuranceList).getHTMLSummary(isClientCopy, includeVolume == 1, false, false)
            val zip = if (file.isDirectory) File(file, "Survey_Summary_${survey.id}.zip") else file
            writeHtmlZip(zip, "Survey_Summary_${survey.id}.html", html, ArrayList())
            zip
        } catch (e: Exception) {
            QMLog.Log.e("Utils", "survey summary zip: $e")
            null
        }
    }

    /** Packs every file under [directory] (paths relative to it) into [zipFile]. */
    @JvmStatic
    @Throws(IOException::class)
    fun createSurveyZip(directory: File, zipFile: File?) {
        if (zipFile == null) return
        ZipOutputStream(FileOutputStream(zipFile)).use { zos ->
            directory.walkTopDown().filter { it.isFile && it != zipFile }.forEach { f ->
                zos.putNextEntry(ZipEntry(f.relativeTo(directory).path))
                f.inputStream().use { it.copyTo(zos) }
                zos.closeEntry()
            }
        }
    }

    private const val SUMMARY_PREF = "com.beldator.sa.execution.SharedPref"

    private fun summaryProvider(context: Context, job: Job): JobHTMLProvider {
        val color = context.getSharedPreferences(SUMMARY_PREF, Context.MODE_PRIVATE)
            .getInt("com.beldator.sa.survey.summary_view_background", Constants.DEFAULT_SUMMARY_VIEW_COLOR)
        return JobHTMLProvider(context, job, colorToHex(color), colorToHex(getFontColor(color)))
    }

    private fun surveyProvider(context: Context, survey: Survey, insuranceList: ArrayList<Insurance>?): SurveyHtmlProvider {
        val color = context.getSharedPreferences(SUMMARY_PREF, Context.MODE_PRIVATE)
            .getInt("com.beldator.sa.survey.summary_view_background", Constants.DEFAULT_SUMMARY_VIEW_COLOR)
        return SurveyHtmlProvider(context, survey, insuranceList, colorToHex(color), colorToHex(getFontColor(color)))
    }

    /** "<summary>_<customer>_<mobile>", the pickup note named "Pickup_Summary" as the mail ZIP names it. */
    private fun summaryFileName(context: Context, job: Job, summaryType: String, deliveryType: Int): String {
        val type = if (deliveryType == 1 && summaryType == "Delivery_Note_Summary") "Pickup_Summary" else summaryType
        val name = try { job.getShipperName(context) } catch (e: Exception) { "" }
        val mobile = try { job.getMobileNumber() } catch (e: Exception) { "" }
        return "${type}_${name}_$mobile".replace(Regex("[\\\\/:*?\"<>|]"), "")
    }

    private fun summarySignFiles(job: Job): List<File> = listOfNotNull(
        job.jobCustSignAbsPath, job.jobSupSignAbsPath, job.packingCustSignAbsPath, job.packingSupSignAbsPath,
        job.loadingSupSignPath, job.unLoadingSupSignPath
    ).map { File(it) }.filter { it.exists() }

    private fun writeHtmlZip(zip: File, htmlName: String, html: String, images: List<File>) {
        ZipOutputStream(FileOutputStream(zip)).use { zos ->
            zos.putNextEntry(ZipEntry(htmlName))
            zos.write(html.toByteArray(Charsets.UTF_8))
            zos.closeEntry()
            images.filter { it.exists() }.distinctBy { it.name }.forEach { img ->
                zos.putNextEntry(ZipEntry("img/" + img.name))
                img.inputStream().use { it.copyTo(zos) }
                zos.closeEntry()
            }
        }
    }

    /**
     * Lays the summary HTML out on A3 pages with iText's XML worker. The HTML is made well-formed
     * first (no scripts, closed void tags); what the worker still cannot read is written as text.
     */
    private fun writeHtmlPdf(pdf: File, html: String, pageEvent: PdfPageEventHelper?) {
        val xhtml = html.replace(Regex("(?is)<script.*?</script>"), "")
            .replace(Regex("(?i)<!DOCTYPE[^>]*>"), "")
            .replace(Regex("\"\\s*\"(\\s*/?>)"), "\"$1")
            .replace(Regex("(?i)<(br|hr|img|meta|link|input)\\b([^>]*?)/?>"), "<$1$2/>")
            .replace("&nbsp;", "&#160;")
            .replace(Regex("&(?!#?\\w+;)"), "&amp;")
        val document = Document(PageSize.A3, 36f, 36f, 90f, 120f)
        FileOutputStream(pdf).use { out ->
            val writer = PdfWriter.getInstance(document, out)
            pageEvent?.let { writer.pageEvent = it }
            document.open()
            try {
                XMLWorkerHelper.getInstance().parseXHtml(writer, document, ByteArrayInputStream(xhtml.toByteArray(Charsets.UTF_8)), null, Charsets.UTF_8)
            } catch (e: RuntimeException) {
                QMLog.Log.e("Utils", "summary PDF as text: $e")
                document.add(Paragraph(android.text.Html.fromHtml(html.replace(Regex("(?is)<(script|style|title)\\b.*?</\\1>"), ""), android.text.Html.FROM_HTML_MODE_LEGACY).toString()))
            }
            writer.isPageEmpty = false
            document.close()
        }
    }
*/
