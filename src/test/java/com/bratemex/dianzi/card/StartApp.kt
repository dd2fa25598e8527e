/*
 * Runs the app headless from start to finish for a quick look: the backend first, then the
 * activity, then a dump of the first screen's text and a screenshot of it. Native graphics mode
 * makes drawing produce real pixels.
 */
package com.bratemex.dianzi.card

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratemex.dianzi.card.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.BackendServer
import java.io.File

/**
 * The README's start command (not a test: surefire runs it only by name, -Dtest=StartApp).
 * Does the host's part: starts the backend stand-in with the demo data of stubs/, launches
 * App + MainActivity as Android does, prints the texts of the first screen and writes its PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // Started first, so the backend is already serving when the activity is created.
        BackendServer.main(arrayOf("--data", "stubs/demo-backend.json"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits one second of real time for work running off the main thread, then drains the main
        // looper so anything it posted is applied before the screen is read.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("== first screen texts ==")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png")
        // The PNG is written relative to the working directory, under target.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${png.absolutePath} ==")
    }

    private fun printTexts(view: View) {
        // Skips hidden views and views with no visible area, together with their whole subtree, so
        // only what is on screen gets printed.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        // Each non-empty TextView prints on its own line, in depth-first order.
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
