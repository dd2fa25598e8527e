/*
 * Robolectric tests of HomeFragment's card banner and its action buttons. Cards are saved to the
 * LitePal database with saveCard before MainActivity is built, and home() then finds the fragment.
 * pages() reads the adapter's private "cards" list by reflection to get each page's
 * BannerCardModel. Navigation is checked through the intents that the fragment starts. The share
 * test answers the image-config request from a BackendServer, which stop shuts down after each
 * test.
 */
package com.bratemex.dianzi.card.home

import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.activity.BackgroundActivity
import com.bratemex.dianzi.card.activity.CameraActivity
import com.bratemex.dianzi.card.activity.CardInfoActivity
import com.bratemex.dianzi.card.activity.MainActivity
import com.bratemex.dianzi.card.activity.WorkListActivity
import com.bratemex.dianzi.card.adapter.BannerPagerAdapter
import com.bratemex.dianzi.card.entity.BannerCardModel
import com.bratemex.dianzi.card.entity.CardModel
import com.bratemex.dianzi.card.entity.ScaleCircleNavigator
import com.bratemex.dianzi.card.entity.event.EventBusBean
import com.bratemex.dianzi.card.fragment.HomeFragment
import com.bratemex.dianzi.card.util.CardConverter
import com.bratemex.dianzi.card.view.ShareCardDialog
import net.lucode.hackware.magicindicator.MagicIndicator
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.BackendServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeFragmentTest {
    private var server: BackendServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    private fun home(): HomeFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // first throws if no HomeFragment is among MainActivity's fragments once the looper is
        // idle.
        return activity.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
    }

    private val HomeFragment.pager get() = requireView().findViewById<ViewPager>(R.id.vpCard)
    private fun HomeFragment.pages() = (0 until pager.adapter!!.count).map { pageItem(this, it) }
    private fun pageItem(f: HomeFragment, i: Int): BannerCardModel {
        // Reflection ties this helper to the private field name "cards", and every test here
        // depends on it.
        val field = BannerPagerAdapter::class.java.getDeclaredField("cards").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(f.pager.adapter) as List<BannerCardModel>)[i]
    }

    @Test
    fun bannersShowSavedCardsDropStaleRowsAndFollowTheDots() {
        // The third card's front foreground file is deleted before the fragment loads. Its banner
        // row is therefore left off the pager and removed from the database, leaving two rows, the
        // pages a, b and add, and one dot for each page.
        saveCard("a", Color.RED, inBanner = true)
        saveCard("b", Color.GREEN, inBanner = true)
        File(saveCard("gone", Color.BLUE, inBanner = true).foregroundFront).delete()
        val home = home()

        assertEquals(listOf("a", "b"), home.pages().filter { !it.isAdd }.map { it.workCardModel.name })
        assertTrue(home.pages().last().isAdd)
        assertEquals(2, LitePal.findAll(BannerCardModel::class.java).size)
        val navigator = home.requireView().findViewById<MagicIndicator>(R.id.magicIndicator).navigator as ScaleCircleNavigator
        assertEquals(3, navigator.circleCount)

        // a tap at the right end of the dots switches to the last (add) page
        val x = navigator.width - 1f
        val t = SystemClock.uptimeMillis()
        navigator.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5f, 0))
        navigator.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5f, 0))
        idle()
        // Index 2 is the add page, the last of the three.
        assertEquals(2, home.pager.currentItem)

        // Children are searched for the visible add icon rather than taken by index.
        val addPage = (0 until home.pager.childCount).map { home.pager.getChildAt(it) }
            .first { it.findViewById<View>(R.id.iv_add).visibility == View.VISIBLE }
        addPage.performClick()
        val intent = started()!!
        assertEquals(WorkListActivity::class.java.name, intent.component!!.className)
        // -1 is checked against a default of 0, so the extra must actually be present.
        assertEquals(-1L, intent.getLongExtra("params_banner_id", 0))
    }

    /**
     * Four cards plus the add page fill the five slots. Two more cards make six banners. After
     * refresh event 10001, only five pages remain and none of them is the add page, so the add
     * page is dropped once cards alone reach the limit.
     */
    @Test
    fun atMostFiveBannersAndTheRefreshEventReloads() {
        repeat(4) { saveCard("c$it", Color.rgb(40 * it, 80, 120), inBanner = true) }
        val home = home()
        assertEquals(5, home.pages().size)
        assertTrue(home.pages().last().isAdd)

        home.pager.currentItem = 2
        repeat(2) { saveCard("d$it", Color.YELLOW, inBanner = true) }
        EventBus.getDefault().post(EventBusBean(10001))
        idle()
        assertEquals(5, home.pages().size)
        assertTrue(home.pages().none { it.isAdd })
        // the reload shows the first page again, and the actions act on it
        home.requireView().findViewById<View>(R.id.tvEditCardInfo).performClick()
        val shown = home.pages()[home.pager.currentItem].workCardModel.name
        assertEquals(shown, (started()!!.getSerializableExtra("CardModel") as CardModel).name)
    }

    @Test
    fun actionsOnTheAddPageAskForACardAndCameraActionsOpenTheCamera() {
        val home = home()
        // With only the add page, each card action shows the add-a-card prompt and starts nothing.
        // The reset before each click makes each check see that action's dialog alone.
        for (id in listOf(R.id.tvEditCardInfo, R.id.tvEditCardStyle, R.id.tvChangeCard, R.id.tvSendCard)) {
            ShadowDialog.reset()
            home.requireView().findViewById<View>(id).performClick()
            idle()
            assertTrue(dialogTexts().toString(), "请先添加名片" in dialogTexts())
            assertEquals(null, started())
        }
        home.requireView().findViewById<View>(R.id.qib_extraction).performClick()
        home.requireView().findViewById<View>(R.id.qib_crop).performClick()
        // The two intents are compared as a set, so the order in which they started is not
        // checked.
        val types = listOf(started()!!, started()!!)
        assertTrue(types.all { it.component!!.className == CameraActivity::class.java.name })
        assertEquals(setOf("Extraction", "ExtraCrop"), types.map { it.getStringExtra("Type") }.toSet())
    }

    @Test
    fun actionsOnACardPageActOnThatCard() {
        val card = saveCard("shown", Color.CYAN, inBanner = true)
        val bannerId = LitePal.findAll(BannerCardModel::class.java).single().id
        val home = home()
        val activity = home.requireActivity()

        home.requireView().findViewById<View>(R.id.tvEditCardInfo).performClick()
        val info = started()!!
        assertEquals(CardInfoActivity::class.java.name, info.component!!.className)
        val model = info.getSerializableExtra("CardModel") as CardModel
        // The card passed on carries the saved card's id as workCardId and the banner row's id as
        // workBannerId.
        assertEquals(listOf("shown", card.id, bannerId), listOf(model.name, model.workCardId, model.workBannerId))

        home.requireView().findViewById<View>(R.id.tvEditCardStyle).performClick()
        assertEquals(BackgroundActivity::class.java.name, started()!!.component!!.className)

        home.requireView().findViewById<View>(R.id.tvChangeCard).performClick()
        // The change action passes the shown banner's id, where the add page passed -1.
        assertEquals(bannerId, started()!!.getLongExtra("params_banner_id", 0))
    }

    @Test
    fun sendCardShowsTheShareDialogWithTheCachedQrImage() {
        CardConverter.imageUrl = ""
        server = BackendServer.start(0).apply { useAsBackend() }
        val qr = Uri.fromFile(File(png("qr.png", Color.BLACK, 60, 60))).toString()
        // The backend answers the image-config query with the file Uri of a 60x60 black image as
        // its url.
        server!!.answer("api/vip/queryImageConfig", """{"code":200,"obj":{"url":"$qr"}}""")
        val card = saveCard("send", Color.MAGENTA, inBanner = true)
        val home = home()
        val send = home.requireView().findViewById<View>(R.id.tvSendCard)

        // Both sends show the share dialog with the QR image visible, yet the server sees only one
        // query, so the url from the first answer is reused for the second.
        repeat(2) {
            ShadowDialog.reset()
            Thread.sleep(250) // the click guard lets one click through per 200 ms
            send.performClick()
            waitFor("share dialog") { ShadowDialog.getShownDialogs().any { it is ShareCardDialog && it.isShowing } }
            val dialog = ShadowDialog.getShownDialogs().first { it is ShareCardDialog } as ShareCardDialog
            assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.ivQRCode).visibility)
            dialog.dismiss()
        }
        assertEquals(1, server!!.requests("api/vip/queryImageConfig").size)

        // Deleting the card's front foreground file after the page has loaded makes the next send
        // show the card-deleted prompt instead of the dialog.
        File(card.foregroundFront).delete()
        Thread.sleep(250)
        send.performClick()
        idle()
        assertTrue("名片已被删除，请重新添加名片" in dialogTexts())
    }
}
