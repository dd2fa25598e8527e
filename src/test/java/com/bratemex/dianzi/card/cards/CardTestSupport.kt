/*
 * Shared Robolectric helpers for the card tests. Each action runs on the main looper and is
 * followed by idle(), so whatever it posted has run before the caller asserts. Activities are
 * built through setup() with a CardModel under the "CardModel" extra, the same key that resultCard
 * reads back.
 */
package com.bratemex.dianzi.card.cards

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bratemex.dianzi.card.App
import com.bratemex.dianzi.card.entity.CardModel
import com.bratemex.dianzi.card.view.ModelView
import com.bratemex.dianzi.card.view.stickers.StickerView
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Runs the tasks queued on the main looper that are due now.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until cond holds (background threads post back to it). */
fun waitUntil(what: String, cond: () -> Boolean) {
    // At most 500 rounds with a 10 ms sleep each, about five seconds of sleeping, before the test
    // fails.
    repeat(500) {
        idle()
        if (cond()) return
        Thread.sleep(10)
    }
    fail("timed out waiting for $what")
}

/**
 * setup() takes the activity through create, start, resume and visible. extras lets a test add
 * more extras to the intent.
 */
inline fun <reified T : Activity> start(model: CardModel = CardModel(), extras: Intent.() -> Unit = {}): T =
    Robolectric.buildActivity(T::class.java,
        Intent(App.getContext(), T::class.java).putExtra("CardModel", model).apply(extras))
        .setup().get().also { idle() }

inline fun <reified T : Activity> startWith(intent: Intent): T =
    Robolectric.buildActivity(T::class.java, intent).setup().get().also { idle() }

fun clickItem(activity: Activity, recyclerId: Int, position: Int) =
    clickItem(activity.findViewById(recyclerId), position)

fun clickItem(recycler: RecyclerView, position: Int) {
    // Scrolling first makes the RecyclerView bind a holder for that position; without it an
    // off-screen row has no holder and the lookup errors.
    recycler.scrollToPosition(position)
    idle()
    val holder = recycler.findViewHolderForAdapterPosition(position) ?: error("no row $position")
    holder.itemView.performClick()
    idle()
}

fun click(activity: Activity, id: Int) {
    activity.findViewById<View>(id).performClick()
    idle()
}

/** Closes the ad stand-in dialog as a user does. */
fun closeAd() {
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

fun stickers(activity: Activity, modelViewId: Int): StickerView =
    activity.findViewById<ModelView>(modelViewId).findViewById(com.bratemex.dianzi.card.R.id.sticker_view)

@Suppress("DEPRECATION")
fun resultCard(activity: Activity): CardModel {
    val shadow = shadowOf(activity)
    // Any result code other than RESULT_OK fails the test and reports that code.
    if (shadow.resultCode != Activity.RESULT_OK) fail("result ${shadow.resultCode}")
    return shadow.resultIntent.getSerializableExtra("CardModel") as CardModel
}
