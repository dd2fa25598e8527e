/*
 * Robolectric tests of card-editing rules: the undo/redo history in MakeActivity, the template
 * fallback in ModelView.reinitModel, the recent-colour list in CardDataProvider.colorList, and
 * text stickers on TextActivity's front view. Activities are started and driven through the
 * helpers in CardTestSupport. Every UI action is followed by idle(), so work posted to the main
 * looper has run before the assertions. colorList belongs to CardDataProvider rather than to an
 * activity, so it is shared by every activity and test and must be emptied first.
 */
package com.bratemex.dianzi.card.cards

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.bratemex.dianzi.card.App
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.activity.MakeActivity
import com.bratemex.dianzi.card.activity.TextActivity
import com.bratemex.dianzi.card.entity.CardModel
import com.bratemex.dianzi.card.entity.ColorModel
import com.bratemex.dianzi.card.util.CardDataProvider
import com.bratemex.dianzi.card.view.ModelView
import com.bratemex.dianzi.card.view.stickers.StickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CardRulesTest {

    /**
     * Without this, colours picked in an earlier test would stay in colorList and shift the exact
     * orders asserted in the colour test.
     */
    @Before
    fun setUp() = CardDataProvider.colorList.clear()

    private fun card(name: String) = CardModel().apply { this.name = name }

    /**
     * Acts out a round trip to an editor: clicking buttonId must start an activity for result, and
     * that request is answered with RESULT_OK and the given card under the "CardModel" extra, as
     * if the editor had returned it.
     */
    private fun MakeActivity.returnFromEditor(buttonId: Int, result: CardModel) {
        click(this, buttonId)
        val request = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK,
            android.content.Intent().putExtra("CardModel", result))
        idle()
    }

    /**
     * Trace: A is the start, and B and C come from two editors, giving A,B,C; one step back shows
     * B. A new edit D made from there replaces C, giving A,B,D, so forward is disabled at once.
     * Two steps back reach A, and two steps forward land on D, never on C.
     */
    @Test
    fun history_newEditAfterStepBackDropsTheLaterEntries() {
        val make = start<MakeActivity>(card("A"))
        val shown = { make.findViewById<ModelView>(R.id.model_view_make).cardInfoModel.name }
        val back = make.findViewById<View>(R.id.qib_redo)
        val forward = make.findViewById<View>(R.id.qib_undo)
        make.returnFromEditor(R.id.qib_bg, card("B"))
        make.returnFromEditor(R.id.qib_text, card("C"))
        back.performClick(); idle()
        assertEquals("B", shown())
        assertTrue(forward.isEnabled)
        make.returnFromEditor(R.id.qib_material, card("D"))
        assertEquals("D", shown())
        assertFalse(forward.isEnabled)
        back.performClick(); idle()
        assertEquals("B", shown())
        back.performClick(); idle()
        assertEquals("A", shown())
        assertFalse(back.isEnabled)
        forward.performClick(); forward.performClick(); idle()
        assertEquals("D", shown())
        assertFalse(forward.isEnabled)
    }

    /**
     * The model is chosen from modelIndex alone. 0, 1, -3 and 16 all get the default front and
     * reverse layouts and backgrounds, overwriting the preset frontLayout and front of 1, while 15
     * selects its own reverse layout.
     */
    @Test
    fun reinitModel_unknownIndexesFallBackToTheDefaultTemplate() {
        val view = ModelView(App.getContext())
        for (index in listOf(0, 1, -3, 16)) {
            val model = view.reinitModel(CardModel().apply { modelIndex = index; frontLayout = 1; front = 1 })
            assertEquals(R.layout.item_model_front, model.frontLayout)
            assertEquals(R.layout.item_model_reverse, model.reverseLayout)
            assertEquals(R.drawable.bg_front, model.front)
            assertEquals(R.drawable.bg_reverse, model.reverse)
        }
        assertEquals(R.layout.item_model_15_reverse, view.reinitModel(CardModel().apply { modelIndex = 15 }).reverseLayout)
    }

    @Test
    fun colourList_pickedColourMovesToFront_listKeepsFourAtMost() {
        val text = start<TextActivity>()
        val defaults = CardDataProvider.getGradientColors()
        // Picking defaults 1 to 5 in turn leaves 5,4,3,2, newest first, with 1 pushed out by the
        // limit of four; picking 3 again moves it to the head without a duplicate (3,5,4,2).
        for (i in 1..5) clickItem(text, R.id.recycler_color_default, i)
        val colors = CardDataProvider.colorList
        assertEquals(listOf(5, 4, 3, 2).map { defaults[it].color }, colors.map { it.color })
        clickItem(text, R.id.recycler_color_default, 3)
        assertEquals(listOf(3, 5, 4, 2).map { defaults[it].color }, colors.map { it.color })
        // Row 2 of recycler_color_sel is an entry of colorList itself, defaults[4], and it moves
        // to the head the same way (4,3,5,2).
        clickItem(text, R.id.recycler_color_sel, 2)
        assertEquals(listOf(4, 3, 5, 2).map { defaults[it].color }, colors.map { it.color })
        // the info colour is not among the four: it goes to the front and the last one drops
        click(text, R.id.rb_color_info)
        assertEquals(listOf(CardModel().infoColorModel.color) + listOf(4, 3, 5).map { defaults[it].color }, colors.map { it.color })
        // the hue strip is sampled: a default colour is a pure hue
        val hsv = FloatArray(3).also { Color.colorToHSV(defaults[5].color, it) }
        assertEquals(1f, hsv[1], 0.02f)
        // a grey head other than black (progress -1) opens on the grey row
        colors.addFirst(ColorModel(Color.WHITE, -1, 10))
        // A fresh TextActivity reads the head of colorList when it opens, so with white at the
        // head its shade row lists the grey scale.
        val shades = start<TextActivity>().findViewById<RecyclerView>(R.id.recycler_color).adapter as BaseQuickAdapter<*, *>
        assertEquals(CardDataProvider.getGrayScaleColors().map { it.color }, shades.data.map { (it as ColorModel).color })
    }

    /**
     * Confirming an empty field shows only the toast, and the front StickerView still has no
     * stickers.
     */
    @Test
    fun emptyText_onlyToasts() {
        val text = start<TextActivity>()
        text.findViewById<EditText>(R.id.et_text).setText("")
        click(text, R.id.qib_text_sure)
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast())
        assertTrue(stickers(text, R.id.model_view_front).isNoneSticker)
    }

    @Test
    fun saveForeground_withoutStickersKeepsPath_withStickersMergesOntoIt() {
        val text = start<TextActivity>()
        val view = text.findViewById<ModelView>(R.id.model_view_front)
        var saved: String? = null
        // With no stickers the callback gets the same path before saveForeground returns, since
        // saved is checked without waiting.
        view.saveForeground("/old/front.png") { saved = it }
        assertEquals("/old/front.png", saved)

        val old = File(App.getInstance().tempDir, "old.png")
        FileOutputStream(old).use {
            Bitmap.createBitmap(300, 170, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        view.addTextSticker("字", CardDataProvider.getGrayScaleColors()[0], 255)
        saved = null
        // With a sticker the merge finishes off the main thread and is written to a new file. The
        // file keeps the old image's 300 px width and its red corner pixel, so the sticker is
        // drawn over the old picture.
        view.saveForeground(old.path) { saved = it }
        waitUntil("foreground") { saved != null }
        assertNotEquals(old.path, saved)
        val merged = BitmapFactory.decodeFile(saved)
        assertEquals(300, merged.width)
        assertEquals(Color.RED, merged.getPixel(0, 0))
    }

    /**
     * Colour 4 is picked and a text sticker is added in it. Switching to the info radio clears
     * currentSticker, and picking colour 6 changes the list head. A tap at the view's centre,
     * where the sticker sits, selects it again, checks the sticker radio and brings its colour 4
     * back to the head of colorList.
     */
    @Test
    fun stickerTap_selectsAndReportsColour_dragMoves_lockStopsEdits() {
        val text = start<TextActivity>()
        val head = CardDataProvider.getGradientColors()[4]
        clickItem(text, R.id.recycler_color_default, 4)
        text.findViewById<EditText>(R.id.et_text).setText("名")
        click(text, R.id.qib_text_sure)
        val view: StickerView = stickers(text, R.id.model_view_front)
        val sticker = view.currentSticker
        click(text, R.id.rb_color_info)
        assertEquals(null, view.currentSticker)
        clickItem(text, R.id.recycler_color_default, 6)

        val x = view.width / 2f
        val y = view.height / 2f
        touch(view, MotionEvent.ACTION_DOWN, x, y)
        assertSame(sticker, view.currentSticker)
        assertTrue(text.findViewById<RadioButton>(R.id.rb_color_sticker).isChecked)
        assertEquals(head, CardDataProvider.colorList[0])
        val left = sticker.mappedBound.left
        // A 20 px move after the down event shifts the sticker's mapped left edge by the same 20
        // px.
        touch(view, MotionEvent.ACTION_MOVE, x + 20, y)
        assertEquals(left + 20, sticker.mappedBound.left, 0.01f)

        // Once the view is locked, a move to x + 60 leaves the edge where the drag put it.
        view.setLocked(true)
        touch(view, MotionEvent.ACTION_MOVE, x + 60, y)
        assertEquals(left + 20, sticker.mappedBound.left, 0.01f)
    }

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        // Down time and event time are both now. Each event goes straight to the view, and the
        // looper is idled so any handling it posted completes.
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        idle()
    }
}
