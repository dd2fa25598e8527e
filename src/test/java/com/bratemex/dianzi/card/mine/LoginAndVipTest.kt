/*
 * Tests login, the user page, the VIP centre and the VIP popup against a BackendServer. setUp
 * starts the server, makes the app use it, clears the cached VipConfigHolder and registers this
 * object on the default EventBus. tearDown reverses those steps. answer and answerWhen set the
 * JSON returned for a path, and requests returns the recorded parameter maps per path.
 */
package com.bratemex.dianzi.card.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.activity.PrivacyActivity
import com.bratemex.dianzi.card.adapter.VipConfigAdapter
import com.bratemex.dianzi.card.loginAndVip.model.UserEvent
import com.bratemex.dianzi.card.loginAndVip.ui.LoginIndexActivity
import com.bratemex.dianzi.card.loginAndVip.ui.UserActivity
import com.bratemex.dianzi.card.loginAndVip.ui.VipCenterActivity
import com.bratemex.dianzi.card.loginAndVip.ui.VipPopup
import com.bratemex.dianzi.card.manager.AppSession
import com.bratemex.dianzi.card.util.VipConfigHolder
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.BackendServer

@RunWith(RobolectricTestRunner::class)
class LoginAndVipTest {
    private lateinit var server: BackendServer
    /**
     * Counts UserEvents posted while this object is registered; each test starts again at 0.
     */
    private var userEvents = 0

    @Subscribe
    fun onUserEvent(event: UserEvent) {
        userEvents++
    }

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        server.useAsBackend()
        // Cleared so prices loaded in one test do not show up in the next.
        VipConfigHolder.vipConfig = null
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        server.stop()
    }

    /**
     * By default the intent has no extras.
     */
    private fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    private fun typeIn(activity: Activity, username: String, password: String) {
        activity.findViewById<EditText>(R.id.et_username).setText(username)
        activity.findViewById<EditText>(R.id.et_password).setText(password)
        activity.findViewById<View>(R.id.tv_login).performClick()
    }

    @Test
    fun loginRefusesEmptyInputAndWrongPasswordThenStoresUserAndOpensVipCentre() {
        // Only a login with exactly these parameters gets the success body; any other login gets
        // the code-201 error.
        server.answerWhen("api/login", mapOf("username" to "alice", "password" to "pw"),
            """{"code":200,"obj":{"id":"u1","username":"alice","nickName":"A","loginType":"1","isVip":0}}""")
        server.answer("api/login", """{"code":201,"msg":"账号或密码错误"}""")
        val login = start(LoginIndexActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LoginIndexActivity::class.java).putExtra("toVip", true))

        // An empty password is rejected with a toast before any request reaches the server.
        typeIn(login, "alice", "")
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast())
        assertTrue(server.requests("api/login").isEmpty())

        typeIn(login, "alice", "bad")
        // The server's error message is shown as the toast, and no session is stored.
        waitFor { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        assertFalse(AppSession.getInstance().isLogin() || login.isFinishing)

        typeIn(login, "alice", "pw")
        // A successful login stores the user, posts exactly one UserEvent and finishes. Because
        // toVip is true, it then opens the VIP centre.
        waitFor { login.isFinishing }
        assertEquals("alice", AppSession.getInstance().getUser()!!.username)
        assertEquals(1, userEvents)
        assertEquals(VipCenterActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun userPageShowsUserAndLogoutClearsTheSession() {
        signIn("u3", "carol", "Carol", "3")
        val page = start(UserActivity::class.java)
        assertEquals("Carol", page.findViewById<TextView>(R.id.tv_user_name).text.toString())
        page.findViewById<View>(R.id.tv_logout).performClick()
        // The right button of the confirm dialog carries out the logout.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvRightBtn).performClick()
        assertTrue(page.isFinishing)
        assertNull(AppSession.getInstance().getUser())
        assertEquals("", AppSession.getInstance().getUserId())
        assertEquals(2, userEvents) // sign-in and logout
    }

    @Test
    fun vipCentreListsGoodsAndPurchaseStaysUnpaid() {
        signIn("u1", "alice", "Alice", "1")
        // The second item has an empty original price and an empty label.
        server.answer("api/queryVipPriceByKey", """{"code":200,"obj":[
            {"accName":"月卡","productPrice":"9.9","productOriginalPrice":"19.9","paperWork":"热销"},
            {"accName":"年卡","productPrice":"68","productOriginalPrice":"","paperWork":""}]}""")
        val vip = start(VipCenterActivity::class.java)
        val list = vip.findViewById<RecyclerView>(R.id.recycler_vip)
        // Prices arrive asynchronously, so this waits until the second row is bound.
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The original price is prefixed with ¥.
        assertEquals("¥19.9", first.findViewById<TextView>(R.id.tv_price_origin).text.toString())
        assertEquals("热销", first.findViewById<TextView>(R.id.iv_config).text.toString())
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Tapping a row makes it the selected item, which supplies the pay request's fields.
        assertEquals("年卡", (list.adapter as VipConfigAdapter).selectedItem.accName)

        vip.findViewById<View>(R.id.tv_buy).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val agreement = dialog.findViewById<TextView>(R.id.tvContent)
        (agreement.text as Spanned).getSpans(0, agreement.length(), ClickableSpan::class.java)[0].onClick(agreement)
        val page = shadowOf(vip).nextStartedActivity
        assertEquals(PrivacyActivity::class.java.name, page.component!!.className)
        assertEquals(2, page.getIntExtra("type", -1))

        dialog.findViewById<View>(R.id.tvOpenVip).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "支付未完成，您还不是会员" }
        // The pay request carries the user id plus the selected item's name and price. No paid
        // state follows, so the toast appears and the session stays non-VIP.
        assertEquals(mapOf("userId" to "u1", "accName" to "年卡", "productPrice" to "68"), server.requests("api/vip/pay")[0])
        assertFalse(AppSession.getInstance().isVip())
        assertTrue(vip.findViewById<TextView>(R.id.tv_vip_state).text.startsWith("您还不是会员"))
    }

    @Test
    fun vipPopupTapOpensVipCentreThroughCallbackAndCloseOnlyDismisses() {
        // This has no extras; it only hosts the popup.
        val host = start(PrivacyActivity::class.java)
        var opened = 0
        val callback = object : VipPopup.VipPopupCallback {
            override fun onOpenVipCenter() {
                opened++
            }
        }
        val image = ColorDrawable(Color.RED)
        VipPopup.show(host, image, callback)
        var popup = ShadowDialog.getLatestDialog()
        assertEquals(image, popup.findViewById<ImageView>(R.id.iv_popup).drawable)
        // Close dismisses the popup without calling back, while tapping the image dismisses it and
        // calls onOpenVipCenter once. Each show builds a new dialog, so the latest dialog is read
        // again.
        popup.findViewById<View>(R.id.tv_close).performClick()
        assertFalse(popup.isShowing)
        assertEquals(0, opened)

        VipPopup.show(host, image, callback)
        popup = ShadowDialog.getLatestDialog()
        popup.findViewById<View>(R.id.iv_popup).performClick()
        assertFalse(popup.isShowing)
        assertEquals(1, opened)
    }
}
