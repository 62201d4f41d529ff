/*
 * The constructor opens the connection and its request stream at once, so each addFormField and
 * addFilePart writes its part straight into the request body. finish writes the closing boundary,
 * checks the status, reads the reply and disconnects. The writer is closed in finish, so an
 * instance serves a single request and nothing can be added afterwards.
 */
package com.beldator.sa.execution.image_upload

import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.io.PrintWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

/**
 * A multipart/form-data POST: open it with the URL, add the form fields and files, then finish()
 * sends it and gives back the server's answer.
 */
class MultipartUtility @Throws(IOException::class) constructor(requestURL: String, private val charset: String) {

    /**
     * Built from the current time. It marks where each part starts and ends, so the same text must
     * not appear inside any part's content.
     */
    private val boundary = "===" + System.currentTimeMillis() + "==="
    private val connection: HttpURLConnection = URL(requestURL).openConnection() as HttpURLConnection
    private val outputStream: OutputStream
    private val writer: PrintWriter

    init {
        connection.useCaches = false
        connection.doOutput = true
        connection.doInput = true
        connection.requestMethod = "POST"
        connection.connectTimeout = 30000
        connection.readTimeout = 60000
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
        // Getting the output stream opens the connection, so the constructor itself can throw
        // IOException.
        outputStream = connection.outputStream
        // PrintWriter's auto-flush acts only on println, printf and format, not on append, which
        // is why each method flushes explicitly.
        writer = PrintWriter(OutputStreamWriter(outputStream, charset), true)
    }

    fun addFormField(name: String, value: String?) {
        writer.append("--").append(boundary).append(LINE)
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE)
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE)
        writer.append(LINE)
        // A null value is sent as an empty field.
        writer.append(value ?: "").append(LINE)
        writer.flush()
    }

    @Throws(IOException::class)
    fun addFilePart(fieldName: String, uploadFile: File) {
        val fileName = uploadFile.name
        writer.append("--").append(boundary).append(LINE)
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
            .append("\"; filename=\"").append(fileName).append("\"").append(LINE)
        // The type is guessed from the file name's extension, with application/octet-stream when
        // there is no guess.
        writer.append("Content-Type: ").append(URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream").append(LINE)
        writer.append("Content-Transfer-Encoding: binary").append(LINE)
        writer.append(LINE)
        // The headers must be flushed before the raw bytes go to the same stream. Otherwise text
        // still buffered in the writer would land after the file's content.
        writer.flush()
        uploadFile.inputStream().use { it.copyTo(outputStream) }
        outputStream.flush()
        writer.append(LINE)
        writer.flush()
    }

    /** Ends the request and returns the answer's body; an HTTP error status throws IOException. */
    @Throws(IOException::class)
    fun finish(): String {
        writer.flush()
        // The closing boundary carries a trailing "--" that ends the multipart body.
        writer.append("--").append(boundary).append("--").append(LINE)
        writer.close()
        try {
            val status = connection.responseCode
            // Only 200 counts as success; any other status, 201 or 204 included, throws.
            if (status != HttpURLConnection.HTTP_OK) throw IOException("Server returned status: $status")
            return connection.inputStream.bufferedReader(charset(charset)).use { it.readText() }
        } finally {
            // Runs whether the reply is read or an exception is thrown.
            connection.disconnect()
        }
    }

    private companion object {
        /**
         * The multipart format separates headers and boundaries with CRLF line ends.
         */
        const val LINE = "\r\n"
    }
}
