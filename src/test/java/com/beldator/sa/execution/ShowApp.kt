package com.beldator.sa.execution

import android.Manifest
import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.beldator.sa.stubserver.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * "Start the app" on a machine without a device: not matched by Surefire's default includes,
 * run it explicitly:  mvn -B -q test -Dtest=ShowApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the servers' replacement (stubs/server) in this process, then the launcher
 * UserVerificationActivity inside Robolectric; prints the views and texts on screen and writes
 * app/target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ShowApp {
    @Test
    fun launch() {
        val server = StubServer.shared()
        println("== servers' replacement on ${server.baseUrl}")
        // the permissions a user grants on the first start
        shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS)
        // the manifest's launcher (UserVerificationActivity)
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(launcher, launch).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("== visible texts of ${activity.javaClass.simpleName}")
        dump(root, 0)

        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // target/test-classes/.. = target/, whatever the working directory
        val testClasses = File(ShowApp::class.java.getResource("/robolectric.properties")!!.toURI()).parentFile
        val out = File(testClasses.parentFile, "screenshot.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot ${bitmap.width}x${bitmap.height} -> ${out.absolutePath}")
    }

    private fun dump(v: View, depth: Int) {
        if (!v.isShown) return
        val name = if (v.id != View.NO_ID) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" } else ""
        val text = (v as? TextView)?.let { " text='${it.text}' hint='${it.hint ?: ""}'" } ?: ""
        if (name.isNotEmpty() || text.isNotEmpty()) println("  ".repeat(depth) + "${v.javaClass.simpleName} #$name$text")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
