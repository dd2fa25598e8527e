/*
 * Shared Robolectric helpers for the home tests. They drive the main looper, build PNG fixtures
 * and LitePal card rows under the app's default save path, click views, and read back shown
 * dialogs and started intents. A test usually seeds rows with saveCard, launches an activity, acts
 * through click, and then checks dialogTexts, started or sharedUri. waitFor covers work that
 * finishes off the main thread. freshFileProvider clears static state that outlives one test, so
 * it belongs in a @Before.
 */
package com.bratemex.dianzi.card.home

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratemex.dianzi.card.App
import com.bratemex.dianzi.card.entity.BannerCardModel
import com.bratemex.dianzi.card.entity.WorkCardModel
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Runs only the main-looper tasks that are due now, without moving fake time; click and the tests
 * call it after each action so posted work settles.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper (a little fake time per round) until [done] holds; Glide, HTTP and saves run on other threads. */
fun waitFor(what: String, done: () -> Boolean) {
    // The deadline is 20 seconds of wall time. Each round moves the looper clock 10 ms and sleeps
    // 10 ms so other threads can post back.
    val end = System.currentTimeMillis() + 20000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
    // done() is checked once more here, so a condition met right at the deadline still passes;
    // otherwise the message names the wait.
    assertTrue("timed out: $what", done())
}

/** A [w]x[h] PNG of [color], with a [cardColor] rectangle at [card] if given. */
fun png(name: String, color: Int, w: Int = 300, h: Int = 180, card: Rect? = null, cardColor: Int = 0): String {
    // A repeated name truncates and overwrites the same file, because the output stream replaces
    // its contents.
    val file = File(App.getInstance().getDefaultSavePath(), name)
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    if (card != null) Canvas(bitmap).drawRect(card, Paint().apply { this.color = cardColor })
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.absolutePath
}

/** A saved card as MakeActivity leaves it: two PNGs and a WorkCardModel row, optionally shown in a banner. */
fun saveCard(name: String, color: Int, inBanner: Boolean = false): WorkCardModel {
    val card = WorkCardModel().apply {
        this.name = name
        foregroundFront = png("${name}_front.png", color)
        foregroundReverse = png("${name}_reverse.png", color)
    }
    // No LitePal row has id 0, so this always inserts a new row and fills card.id, which the tests
    // later match against banners.
    card.saveOrUpdate("id = ?", "0")
    if (inBanner) banner(card)
    return card
}

/**
 * Uses the same insert-only saveOrUpdate, so every call adds another banner row pointing at the
 * card.
 */
fun banner(card: WorkCardModel) = BannerCardModel().apply { workCardModel = card }.also { it.saveOrUpdate("id = ?", "0") }

/**
 * Walks depth-first in child order, so texts come out in layout order; Button and EditText count
 * as TextView subclasses.
 */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The words of the tip / dialogs on screen now. */
fun dialogTexts(): List<String> = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }

fun click(activity: Activity, id: Int) {
    activity.findViewById<View>(id).performClick()
    idle()
}

fun started(): Intent? = shadowOf(App.getInstance()).nextStartedActivity

/** FileProvider caches its roots statically; each Robolectric test has new directories. */
fun freshFileProvider() {
    // Clearing the map makes the next URI lookup rebuild its roots from this test's paths instead
    // of reusing ones from an earlier test.
    val cache = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
    (cache.get(null) as MutableMap<*, *>).clear()
}

/** The file a share chooser hands out, checked to be a content URI of the app's FileProvider. */
@Suppress("DEPRECATION")
fun sharedUri(chooser: Intent): Uri {
    assertTrue(chooser.action == Intent.ACTION_CHOOSER)
    // The inner ACTION_SEND intent is read from the chooser; !! fails the test if it is absent.
    val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
    assertTrue(send.action == Intent.ACTION_SEND)
    val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
    // The URI itself is the failure message, so a wrong scheme or authority shows what came back.
    assertTrue(uri.toString(), uri.scheme == "content" && uri.authority == "com.bratemex.dianzi.card.fileprovider")
    return uri
}
