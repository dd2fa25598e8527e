/*
 * Robolectric tests for the saved-card screens. They cover the WorkListActivity list with banner
 * replacement and its manage sheet, ShareCardDialog saving and sharing for non-VIP and VIP users,
 * and WorkActivity showing, sharing and deleting one work. Each test seeds LitePal rows and PNG
 * files through the HomeTestSupport helpers, launches the screen and checks views, dialogs,
 * started intents and the database. @Before resets the FileProvider cache and sets
 * CardConverter.imageUrl to a file URL that does not exist. @After logs out so a user saved in one
 * test does not carry into the next.
 */
package com.bratemex.dianzi.card.home

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bratemex.dianzi.card.App
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.activity.CardInfoActivity
import com.bratemex.dianzi.card.activity.MainActivity
import com.bratemex.dianzi.card.activity.MakeActivity
import com.bratemex.dianzi.card.activity.WorkActivity
import com.bratemex.dianzi.card.activity.WorkListActivity
import com.bratemex.dianzi.card.dialog.CommonBottomListDialog
import com.bratemex.dianzi.card.dialog.ConfirmDialog
import com.bratemex.dianzi.card.entity.BannerCardModel
import com.bratemex.dianzi.card.entity.WorkCardModel
import com.bratemex.dianzi.card.entity.WorkModel
import com.bratemex.dianzi.card.fragment.HomeFragment
import com.bratemex.dianzi.card.fragment.HomeWorksFragment
import com.bratemex.dianzi.card.loginAndVip.model.User
import com.bratemex.dianzi.card.manager.AppSession
import com.bratemex.dianzi.card.util.CardConverter
import com.bratemex.dianzi.card.view.ShareCardDialog
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Card list (WorkListActivity), share dialog and work view. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SavedCardsTest {

    @Before
    fun cachedQr() {
        freshFileProvider()
        CardConverter.imageUrl = "file:///nonexistent/qr.png"
    }

    @After
    fun logout() = AppSession.getInstance().logout()

    private fun list(bannerId: Long = -1L): WorkListActivity {
        // -1L means no banner slot is passed. A real BannerCardModel id makes a row tap replace
        // that slot.
        val intent = Intent(App.getContext(), WorkListActivity::class.java).putExtra("params_banner_id", bannerId)
        return Robolectric.buildActivity(WorkListActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun rows(a: WorkListActivity) = a.findViewById<RecyclerView>(R.id.rvAllCard)

    @Suppress("UNCHECKED_CAST")
    private fun data(a: WorkListActivity) = (rows(a).adapter as BaseQuickAdapter<WorkCardModel, *>).data

    private fun tapRow(a: WorkListActivity, position: Int, childId: Int? = null) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list scrolls and idles first.
        rows(a).scrollToPosition(position)
        idle()
        val row = rows(a).findViewHolderForAdapterPosition(position)!!.itemView
        (if (childId == null) row else row.findViewById(childId)).performClick()
        idle()
    }

    /**
     * Opens a row's manage sheet and taps sheet entry [item]. The tests use 0 to edit
     * (CardInfoActivity), 1 to share and 2 to delete.
     */
    private fun manage(a: WorkListActivity, position: Int, item: Int) {
        tapRow(a, position, R.id.tvManage)
        val sheet = ShadowDialog.getLatestDialog() as CommonBottomListDialog
        sheet.findViewById<RecyclerView>(R.id.recyclerView)!!.findViewHolderForAdapterPosition(item)!!.itemView.performClick()
        idle()
    }

    @Test
    fun listDropsStaleCardsAndShowsTheEmptyView() {
        // With no rows the adapter shows its empty view.
        assertTrue((rows(list()).adapter as BaseQuickAdapter<*, *>).hasEmptyView())
        saveCard("a", Color.RED)
        // A card whose reverse PNG is missing counts as stale. The next list launch drops it from
        // the adapter and from the database, as the assertion on findAll shows.
        File(saveCard("gone", Color.BLUE).foregroundReverse).delete()
        val a = list()
        assertEquals(listOf("a"), data(a).map { it.name })
        assertEquals(1, LitePal.findAll(WorkCardModel::class.java).size)
        click(a, R.id.ivAddCard)
        assertEquals(MakeActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun tapPutsTheCardInTheBannerSlotUnlessItIsShownAlready() {
        val shown = saveCard("shown", Color.RED, inBanner = true)
        saveCard("other", Color.GREEN, inBanner = true)
        val free = saveCard("free", Color.BLUE)
        // The second argument to findAll eagerly loads workCardModel. slot is the banner row that
        // currently shows "shown".
        val slot = LitePal.findAll(BannerCardModel::class.java, true).first { it.workCardModel.id == shown.id }.id
        val a = list(slot)
        val names = data(a).map { it.name }

        // Tapping the card already in this slot shows a tip; tapping one shown in another banner
        // shows a different tip and keeps the list open.
        tapRow(a, names.indexOf("shown"))
        assertTrue("与当前名片一致，无需替换" in dialogTexts())
        // Clears the recorded dialogs so the next dialogTexts sees only the new tip.
        ShadowDialog.reset()
        tapRow(a, names.indexOf("other"))
        assertTrue("该名片已添加到首页展示" in dialogTexts())
        assertFalse(a.isFinishing)

        // A card that is in no banner replaces the slot's card and closes the list. The banner
        // count stays at 2, so the row is updated rather than added.
        tapRow(a, names.indexOf("free"))
        assertTrue(a.isFinishing)
        val banners = LitePal.findAll(BannerCardModel::class.java, true)
        assertEquals(2, banners.size)
        assertEquals(free.id, banners.first { it.id == slot }.workCardModel.id)
    }

    @Test
    fun manageSheetDeletesTheCardAndItsBannersEditsAndShares() {
        val gone = saveCard("gone", Color.RED, inBanner = true)
        saveCard("kept", Color.GREEN, inBanner = true)
        val a = list()
        val pos = data(a).indexOfFirst { it.name == "gone" }

        // Entry 2 asks for confirmation. The left button cancels, so both rows remain and pos
        // stays valid for the second attempt.
        manage(a, pos, 2)
        (ShadowDialog.getLatestDialog() as ConfirmDialog).findViewById<View>(R.id.tvLeftBtn).performClick()
        idle()
        assertFalse(a.isFinishing)
        assertEquals(2, data(a).size)
        manage(a, pos, 2)
        val confirm = ShadowDialog.getLatestDialog() as ConfirmDialog
        confirm.findViewById<View>(R.id.tvRightBtn).performClick()
        idle()
        assertEquals(listOf("kept"), data(a).map { it.name })
        assertEquals(listOf("kept"), LitePal.findAll(WorkCardModel::class.java).map { it.name })
        // Deleting a card also removes every banner row that pointed at it, while the banner for
        // "kept" survives.
        assertTrue(LitePal.findAll(BannerCardModel::class.java, true).none { it.workCardModel.id == gone.id })
        assertEquals(1, LitePal.findAll(BannerCardModel::class.java).size)

        // After the deletion only "kept" is left, at position 0.
        manage(a, 0, 0)
        assertEquals(CardInfoActivity::class.java.name, started()!!.component!!.className)
        manage(a, 0, 1)
        // The share dialog appears after work on another thread, so this polls instead of idling
        // once.
        waitFor("share dialog") { ShadowDialog.getLatestDialog() is ShareCardDialog }
    }

    private fun shareDialog(card: WorkCardModel): ShareCardDialog {
        // A fresh list activity serves only as the dialog's host.
        val host = list()
        ShareCardDialog.showDialog(host, card, "", null)
        idle()
        return ShadowDialog.getLatestDialog() as ShareCardDialog
    }

    /**
     * Reads getSavePath, not the getDefaultSavePath used for fixtures, and ignores directories; !!
     * fails if the directory cannot be listed.
     */
    private fun savedFiles() = File(App.getInstance().getSavePath()).listFiles { f -> f.isFile }!!.toList()

    @Test
    fun nonVipSavesACaptureWithTheWatermarkAndSharesIt() {
        val card = saveCard("card", Color.RED)
        var dialog = shareDialog(card)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.ivWatermark).visibility)
        // The non-VIP dialog shows the watermark and keeps the QR view invisible rather than gone.
        assertEquals(View.INVISIBLE, dialog.findViewById<View>(R.id.ivQRCode).visibility)
        dialog.findViewById<View>(R.id.viewSaveCard).performClick()
        waitFor("saved capture") { savedFiles().size == 1 }
        // The saved bytes differ from the front PNG, showing that a non-VIP save writes a rendered
        // capture and not a copy.
        assertFalse(File(card.foregroundFront).readBytes().contentEquals(savedFiles()[0].readBytes()))

        dialog = shareDialog(card)
        dialog.findViewById<View>(R.id.tvShareCard).performClick()
        // The dialog closes when the share is ready, after which the chooser intent has been
        // started.
        waitFor("share") { !dialog.isShowing }
        val uri = sharedUri(started()!!)
        // The shared URI points at a file inside the save directory.
        assertTrue(savedFiles().any { uri.path!!.endsWith(it.name) })
    }

    @Test
    fun vipSavesAndSharesACopyOfTheFileWithoutWatermark() {
        // With this user signed in the dialog hides the watermark and saves synchronously, so a
        // single idle is enough.
        AppSession.getInstance().saveUser(User("u1", "vip", "vip", "1", 1))
        val card = saveCard("card", Color.BLUE)
        var dialog = shareDialog(card)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.ivWatermark).visibility)
        dialog.findViewById<View>(R.id.viewSaveCard).performClick()
        idle()
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // The VIP save is a byte-for-byte copy of the front PNG.
        assertArrayEquals(File(card.foregroundFront).readBytes(), savedFiles().single().readBytes())

        dialog = shareDialog(card)
        dialog.findViewById<View>(R.id.tvShareCard).performClick()
        idle()
        val uri = sharedUri(started()!!)
        // Sharing writes a second file into the save directory and hands out that file.
        assertTrue(savedFiles().size == 2 && savedFiles().any { uri.path!!.endsWith(it.name) })
    }

    private fun work(): WorkModel = WorkModel().apply {
        // Both sides are 400x200 PNGs, inserted as a new row through the id 0 condition.
        frontPath = png("w_front.png", Color.RED, 400, 200)
        reversePath = png("w_reverse.png", Color.BLUE, 400, 200)
        saveOrUpdate("id = ?", "0")
    }

    private fun workActivity(model: WorkModel) = Robolectric.buildActivity(WorkActivity::class.java,
        Intent(App.getContext(), WorkActivity::class.java).putExtra("Model", model)).setup().get().also { idle() }

    @Test
    fun workViewShowsBothSidesSharesEachAndDeletes() {
        val model = work()
        val a = workActivity(model)
        val front = a.findViewById<ImageView>(R.id.iv_work_front)
        waitFor("front image") { front.drawable != null }
        val width = com.qmuiteam.qmui.util.QMUIDisplayHelper.getScreenWidth(a)
        // Each side's height is half the screen width, allowing 1 px for rounding, and both sides
        // match.
        assertEquals(width / 2.0, front.layoutParams.height.toDouble(), 1.0)
        assertEquals(front.layoutParams.height, a.findViewById<View>(R.id.iv_work_reverse).layoutParams.height)

        click(a, R.id.qib_share_reverse)
        // Sharing one side hands out that side's own file.
        assertTrue(sharedUri(started()!!).path!!.endsWith("w_reverse.png"))

        // The top bar's right button deletes the work: the activity finishes, both files go and
        // the row is removed.
        click(a, R.id.topbar_right_text_button)
        assertTrue(a.isFinishing)
        assertFalse(File(model.frontPath).exists() || File(model.reversePath).exists())
        assertTrue(LitePal.findAll(WorkModel::class.java).isEmpty())
    }

    @Test
    fun worksListTapOpensTheWorkThroughHome() {
        val model = work()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment } as HomeFragment
        // The works list is attached by hand with HomeFragment as its listener, so a row tap
        // reaches WorkActivity through HomeFragment.
        val works = HomeWorksFragment().setListener(home)
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, works).commitNow()
        idle()
        val rows = works.requireView().findViewById<RecyclerView>(R.id.recycler_home)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Taken from the application's started-intent queue; the extra carries the same frontPath
        // as the seeded row.
        val opened = started()!!
        assertEquals(WorkActivity::class.java.name, opened.component!!.className)
        assertEquals(model.frontPath, opened.getParcelableExtra<WorkModel>("Model")!!.frontPath)
    }

    @Test
    fun workViewWithAMissingFileDeletesTheRecord() {
        val model = work()
        // With the front file missing, the activity finishes during setup, shows a toast and
        // deletes the database row.
        File(model.frontPath).delete()
        val a = workActivity(model)
        assertTrue(a.isFinishing)
        assertEquals("作品已被删除", ShadowToast.getTextOfLatestToast())
        assertTrue(LitePal.findAll(WorkModel::class.java).isEmpty())
    }
}
