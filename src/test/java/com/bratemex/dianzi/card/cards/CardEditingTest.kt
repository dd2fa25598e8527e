/*
 * Robolectric scenarios for making a card: the template centre and home list opening MakeActivity
 * with the right template, the text editor's result and saving, template backgrounds, card info,
 * background choice, and text and picture stickers. Each test starts activities, clicks views, and
 * reads back started intents, results, saved LitePal rows, files and EventBus events. Ads start
 * enabled, so member templates and background changes wait for the ad to close unless a VIP user
 * is saved or ads are turned off.
 */
package com.bratemex.dianzi.card.cards

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bratemex.dianzi.card.App
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.activity.BackgroundActivity
import com.bratemex.dianzi.card.activity.CardInfoActivity
import com.bratemex.dianzi.card.activity.MainActivity
import com.bratemex.dianzi.card.activity.MakeActivity
import com.bratemex.dianzi.card.activity.MaterialActivity
import com.bratemex.dianzi.card.activity.ModelCenterActivity
import com.bratemex.dianzi.card.activity.TextActivity
import com.bratemex.dianzi.card.ad.AdConfig
import com.bratemex.dianzi.card.entity.CardModel
import com.bratemex.dianzi.card.entity.WorkCardModel
import com.bratemex.dianzi.card.entity.event.EventBusBean
import com.bratemex.dianzi.card.fragment.HomeModelFragment
import com.bratemex.dianzi.card.loginAndVip.model.User
import com.bratemex.dianzi.card.manager.AppSession
import com.bratemex.dianzi.card.util.CardDataProvider
import com.bratemex.dianzi.card.view.ModelView
import com.bratemex.dianzi.card.view.stickers.DrawableSticker
import com.bratemex.dianzi.card.view.stickers.TextSticker
import com.flyco.tablayout.SlidingTabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CardEditingTest {
    /**
     * Tags of the EventBusBean events posted while a test runs; assertSavedOnce expects exactly
     * one.
     */
    private val events = ArrayList<Int>()

    @Subscribe
    fun onEvent(bean: EventBusBean) {
        events.add(bean.tag)
    }

    /**
     * Turns ads on, empties the colour list so no earlier test's state carries over, grants the
     * storage permissions and subscribes this object to EventBus.
     */
    @Before
    fun setUp() {
        AdConfig.adDisabled = false
        CardDataProvider.colorList.clear()
        shadowOf(App.getInstance()).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(this)

    private fun startedCard(from: Activity): CardModel {
        // Consumes the next started intent, so a second call reads the launch after it.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(MakeActivity::class.java.name, intent.component!!.className)
        return intent.getSerializableExtra("CardModel") as CardModel
    }

    private fun homeModelFragments(activity: FragmentActivity): List<HomeModelFragment> {
        // Walks child fragment managers recursively, so fragments nested at any depth are found.
        fun all(f: List<Fragment>): List<Fragment> = f + f.flatMap { all(it.childFragmentManager.fragments) }
        return all(activity.supportFragmentManager.fragments).filterIsInstance<HomeModelFragment>()
    }

    private fun recyclerOf(f: Fragment): RecyclerView = f.requireView().findViewById(R.id.recycler_home)

    @Test
    fun templateCentre_freeOpensAtOnce_memberAfterAdOrForVip() {
        val centre = startWith<ModelCenterActivity>(Intent(App.getContext(), ModelCenterActivity::class.java))
        val tabs = centre.findViewById<SlidingTabLayout>(R.id.stl_home)
        assertEquals("免费", tabs.getTitleView(0).text)
        assertEquals("会员", tabs.getTitleView(1).text)
        // The destructuring relies on the free list having the smaller params_type, matching the
        // tab order checked above.
        val (free, member) = homeModelFragments(centre).sortedBy { it.requireArguments().getInt("params_type") }

        clickItem(recyclerOf(free), 0)
        assertEquals(0, startedCard(centre).modelIndex)

        // A member template is held back, and nothing starts until the ad is closed.
        clickItem(recyclerOf(member), 2)
        assertNull(shadowOf(centre).nextStartedActivity)
        closeAd()
        assertEquals(CardDataProvider.getPresetCards()[2].modelIndex, startedCard(centre).modelIndex)

        // With a VIP user saved, a member template opens without an ad.
        AppSession.getInstance().saveUser(User(id = "7", username = "vip", isVip = 1))
        clickItem(recyclerOf(member), 1)
        assertEquals(CardDataProvider.getPresetCards()[1].modelIndex, startedCard(centre).modelIndex)
    }

    @Test
    fun homeEmbeddedList_opensMakeWithBlankCard() {
        AdConfig.adDisabled = true
        val main = startWith<MainActivity>(Intent(App.getContext(), MainActivity::class.java))
        clickItem(recyclerOf(homeModelFragments(main).single()), 0)
        // Matching a default CardModel's name shows that the card is blank.
        assertEquals(CardModel().name, startedCard(main).name)
    }

    @Test
    fun make_textEditorResultEntersHistory_saveWritesTwoPngsRowEventAndCloses() {
        val make = start<MakeActivity>()
        click(make, R.id.qib_text)
        // Make opens the text editor for a result. The request intent is reused both to start
        // TextActivity and to deliver its result.
        val request = shadowOf(make).nextStartedActivityForResult
        val text = startWith<TextActivity>(request.intent)
        text.findViewById<EditText>(R.id.et_text).setText("你好")
        click(text, R.id.qib_text_sure)
        click(text, R.id.save_card)
        waitUntil("text editor result") { text.isFinishing }
        // Feeds TextActivity's result intent back as RESULT_OK, as the system would on return.
        shadowOf(make).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(text).resultIntent)
        idle()
        val shown = make.findViewById<ModelView>(R.id.model_view_make).cardInfoModel
        // The returned foreground is a real file and is shown, and the enabled redo button shows
        // that the change entered the edit history.
        assertTrue(File(shown.foregroundFront).isFile)
        assertTrue(make.findViewById<android.view.View>(R.id.qib_redo).isEnabled)

        click(make, R.id.save)
        waitUntil("save") { make.isFinishing }
        // Expects one row whose two PNGs sit under the default save path.
        assertSavedOnce(App.getInstance().getDefaultSavePath())
    }

    @Test
    fun make_showsTheTemplateBackground_savedReverseHoldsTheInfo() {
        // Reference colour: pixel (1, 1) of the drawable as decoded.
        fun colourOf(drawable: Int) = BitmapFactory.decodeResource(App.getInstance().resources, drawable).getPixel(1, 1)
        val make = start<MakeActivity>(CardModel().apply { modelIndex = 4 })
        // Template 4's front background must be what the editor shows.
        assertEquals(colourOf(R.drawable.bg_4_front), make.findViewById<ModelView>(R.id.model_view_make).currentBitmap.getPixel(1, 1))

        click(make, R.id.save)
        waitUntil("save") { make.isFinishing }
        val reverse = BitmapFactory.decodeFile(LitePal.findAll(WorkCardModel::class.java)[0].foregroundReverse)
        // Copies all pixels row by row. Index reverse.width + 1 is row 1, column 1, which is pixel
        // (1, 1).
        val pixels = IntArray(reverse.width * reverse.height).also { reverse.getPixels(it, 0, reverse.width, 0, 0, reverse.width, reverse.height) }
        assertEquals(colourOf(R.drawable.bg_4_reverse), pixels[reverse.width + 1])
        // More than 100 pixels differing from the background colour show that the card's info was
        // drawn onto the reverse.
        assertTrue("info text on the reverse", pixels.count { it != pixels[reverse.width + 1] } > 100)
    }

    private fun assertSavedOnce(dir: String) {
        // Expects exactly one saved row with two distinct, non-empty PNGs in dir, plus one event
        // and the success toast.
        val rows = LitePal.findAll(WorkCardModel::class.java)
        assertEquals(1, rows.size)
        for (path in listOf(rows[0].foregroundFront, rows[0].foregroundReverse)) {
            assertEquals(dir, File(path).parent)
            assertTrue(path.endsWith(".png") && File(path).length() > 0)
        }
        assertTrue(rows[0].foregroundFront != rows[0].foregroundReverse)
        assertEquals(listOf(10001), events)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cardInfo_nextReturnsCardWithFrom100_elseOpensMake() {
        val card = CardModel()
        // When started through createIntent, Next returns the edited card as the result and
        // finishes.
        val info = startWith<CardInfoActivity>(CardInfoActivity.createIntent(App.getContext(), card))
        info.findViewById<EditText>(R.id.et_name).setText("李四")
        click(info, R.id.tvNext)
        assertEquals("李四", resultCard(info).name)
        assertTrue(info.isFinishing)

        // When started through the generic start helper, Next opens MakeActivity instead and
        // leaves the result cancelled.
        val info2 = start<CardInfoActivity>(card)
        info2.findViewById<EditText>(R.id.et_tel).setText("010-1234")
        click(info2, R.id.tvNext)
        assertEquals("010-1234", startedCard(info2).tel)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(info2).resultCode)
    }

    @Test
    fun background_tapAppliesTemplateAfterAd_confirmReturnsOrSaves() {
        val bg = startWith<BackgroundActivity>(BackgroundActivity.getIntent(App.getContext(), CardModel()))
        // Tapping template 3 does not change the shown card until the ad is closed.
        clickItem(bg, R.id.recycler_background, 3)
        val shown = bg.findViewById<ModelView>(R.id.model_view).cardInfoModel
        assertEquals(0, shown.modelIndex)
        closeAd()
        assertEquals(CardDataProvider.getCards()[3].modelIndex, shown.modelIndex)
        // Applying the template also switches the front layout.
        assertEquals(R.layout.item_model_4_front, shown.frontLayout)
        click(bg, R.id.topbar_right_text_button)
        // Confirm returns the chosen card, and getCards()[3] carries modelIndex 4.
        assertEquals(4, resultCard(bg).modelIndex)

        // With a user logged in and ads off, confirming saves the card instead and finishes.
        AppSession.getInstance().saveUser(User(id = "9", username = "u"))
        AdConfig.adDisabled = true
        val bg2 = start<BackgroundActivity>()
        clickItem(bg2, R.id.recycler_background, 1)
        click(bg2, R.id.topbar_right_text_button)
        waitUntil("save") { bg2.isFinishing }
        // The card is saved under the user's path, and template 1 is stored with modeIndex 2.
        assertSavedOnce(App.getInstance().getUserSavePath())
        assertEquals(2, LitePal.findAll(WorkCardModel::class.java)[0].modeIndex)
    }

    @Test
    fun text_addsStickerToVisibleSide_confirmSavesForegrounds() {
        val text = start<TextActivity>()
        // The reverse side is chosen first, so the sticker lands on the reverse view.
        click(text, R.id.rb_card_direction_reverse)
        text.findViewById<EditText>(R.id.et_text).setText("背面字")
        click(text, R.id.qib_text_sure)
        val sticker = stickers(text, R.id.model_view_reverse).currentSticker as TextSticker
        // The new sticker is selected and carries the text and the first colour, and the input box
        // is cleared.
        assertEquals("背面字", sticker.text)
        assertEquals(CardDataProvider.colorList[0], sticker.colorModel)
        assertEquals("", text.findViewById<EditText>(R.id.et_text).text.toString())
        // The front view stays without stickers.
        assertTrue(stickers(text, R.id.model_view_front).isNoneSticker)

        click(text, R.id.save_card)
        waitUntil("result") { text.isFinishing }
        val card = resultCard(text)
        // An untouched side returns an empty foreground path, while the edited reverse is saved to
        // a file.
        assertEquals("", card.foregroundFront)
        assertTrue(File(card.foregroundReverse).isFile)
    }

    @Test
    fun material_gridAddsPictureStickers_confirmSavesForegrounds() {
        val material = start<MaterialActivity>()
        // Picking grid item 0 adds a selected picture sticker on the front.
        clickItem(material, R.id.recycler_material, 0)
        assertTrue(stickers(material, R.id.model_view_front).currentSticker is DrawableSticker)
        click(material, R.id.rb_card_direction_reverse)
        // After switching to the reverse side and the logo group, item 5 adds a sticker there.
        click(material, R.id.rb_material_logo)
        clickItem(material, R.id.recycler_material, 5)
        assertFalse(stickers(material, R.id.model_view_reverse).isNoneSticker)

        click(material, R.id.topbar_right_confirm_button)
        waitUntil("result") { material.isFinishing }
        val card = resultCard(material)
        // Both sides got stickers, so both foregrounds are saved as files.
        assertTrue(File(card.foregroundFront).isFile && File(card.foregroundReverse).isFile)
    }
}
