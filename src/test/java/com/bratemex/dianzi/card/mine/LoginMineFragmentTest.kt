/*
 * Tests the mine tab (LoginMineFragment inside MainActivity) while signed out and signed in. It
 * checks the name label, row navigation, price loading, the personalised-ads toggle, and the
 * customer-service chat with its unread badge. Each test gets its own BackendServer as backend and
 * a cleared VipConfigHolder. Rows are addressed by position: 0 user page, 1 customer service, 2
 * About, 3 and 4 agreement pages, 5 personalised ads.
 */
package com.bratemex.dianzi.card.mine

import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.activity.AboutUsActivity
import com.bratemex.dianzi.card.activity.MainActivity
import com.bratemex.dianzi.card.activity.PrivacyActivity
import com.bratemex.dianzi.card.ad.AdPreferences
import com.bratemex.dianzi.card.adapter.LoginMineAdapter
import com.bratemex.dianzi.card.fragment.LoginMineFragment
import com.bratemex.dianzi.card.loginAndVip.ui.LoginIndexActivity
import com.bratemex.dianzi.card.loginAndVip.ui.UserActivity
import com.bratemex.dianzi.card.util.VipConfigHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.BackendServer

@RunWith(RobolectricTestRunner::class)
class LoginMineFragmentTest {
    private lateinit var server: BackendServer
    private lateinit var activity: MainActivity
    private lateinit var mine: LoginMineFragment

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        server.useAsBackend()
        VipConfigHolder.vipConfig = null
    }

    @After
    fun tearDown() = server.stop()

    private fun startMine() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The fragment is found among MainActivity's own fragments, so it is already attached and
        // has a view.
        mine = activity.supportFragmentManager.fragments.filterIsInstance<LoginMineFragment>().first()
    }

    private fun name() = mine.requireView().findViewById<TextView>(R.id.tv_personal).text.toString()

    private fun recycler() = mine.requireView().findViewById<RecyclerView>(R.id.recycler_mine)

    /**
     * Scrolls and then waits, because a row that is not laid out has no view holder.
     */
    private fun row(position: Int): View {
        recycler().scrollToPosition(position)
        waitFor { recycler().findViewHolderForAdapterPosition(position) != null }
        return recycler().findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call yields the next started
     * activity.
     */
    private fun opened() = shadowOf(activity).nextStartedActivity

    @Test
    fun signedOutTabAsksToSignInFirst() {
        startMine()
        assertEquals("登录/注册", name())
        mine.requireView().findViewById<View>(R.id.tv_personal).performClick()
        // The default of true means the extra must be present and set to false.
        assertFalse(opened().getBooleanExtra("toVip", true))
        mine.requireView().findViewById<View>(R.id.iv_vip).performClick()
        val vip = opened()
        assertEquals(LoginIndexActivity::class.java.name, vip.component!!.className)
        assertTrue(vip.getBooleanExtra("toVip", false))
        // While signed out, the customer-service row also leads to login, and no price request is
        // made.
        row(1).performClick()
        assertEquals(LoginIndexActivity::class.java.name, opened().component!!.className)
        assertTrue(server.requests("api/queryVipPriceByKey").isEmpty())
    }

    @Test
    fun signedInTabShowsNameByLoginTypeLoadsPricesAndOpensPages() {
        server.answer("api/queryVipPriceByKey", """{"code":200,"obj":[{"accName":"月卡","productPrice":"9.9"}]}""")
        // With fourth argument "2" the label shows the third argument; with "1" it shows the
        // second.
        signIn("u1", "alice", "Alice", "2")
        startMine()
        assertEquals("Alice", name())
        waitFor { VipConfigHolder.vipConfig != null }
        assertEquals("月卡", VipConfigHolder.vipConfig!!.obj[0].accName)
        assertEquals("u1", server.requests("api/queryVipPriceByKey")[0]["userId"])
        signIn("u1", "alice", "Alice", "1") // UserEvent refreshes the tab
        assertEquals("alice", name())

        val pages = listOf(0 to UserActivity::class.java, 2 to AboutUsActivity::class.java,
            3 to PrivacyActivity::class.java, 4 to PrivacyActivity::class.java)
        val started = pages.map { (position, page) ->
            row(position).performClick()
            opened().also { assertEquals(page.name, it.component!!.className) }
        }
        // Rows 3 and 4 open the same page, with type 0 and type 1.
        assertEquals(0, started[2].getIntExtra("type", -1))
        assertEquals(1, started[3].getIntExtra("type", -1))
    }

    @Test
    fun personalisedAdsRowSwitchesTheSettingIconAndToast() {
        startMine()
        val adapter = recycler().adapter as LoginMineAdapter
        // Two rounds check both directions of the toggle, whatever state the preference starts in.
        repeat(2) {
            val wasOn = AdPreferences.isPersonalizedOn()
            row(5).performClick()
            assertEquals(!wasOn, AdPreferences.isPersonalizedOn())
            // adapter.data[5] holds the row's icon drawable id.
            assertEquals(if (wasOn) R.drawable.ic_open_close else R.drawable.ic_open, adapter.data[5])
            assertEquals(if (wasOn) "个性化推荐已关闭" else "个性化推荐已开启", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun customerServiceStartsChatByLoginTypeAndBadgesUnreadCappedAt99() {
        signIn("u7", "bob", "Bob", "2")
        server.answer("kefu/unreadCount", """{"count":120}""")
        startMine()
        row(1).performClick()
        // The chat is started from the application context, so it is read from the application's
        // queue and not the activity's.
        val chat = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("Bob", chat.getStringExtra("userName"))
        assertEquals("u7", chat.getStringExtra("userId"))
        val params = chat.getStringExtra("userParams")!!
        // The parameter string includes a login-type label and the package name.
        assertTrue(params, params.contains("微信登录") && params.contains("com.bratemex.dianzi.card"))

        val badge = { row(1).findViewById<TextView>(R.id.tv_badge) }
        waitFor { badge().visibility == View.VISIBLE }
        // A count of 120 is shown as "99+", and only row 1 has a badge.
        assertEquals("99+", badge().text.toString())
        assertEquals(View.GONE, row(0).findViewById<TextView>(R.id.tv_badge).visibility)
        assertEquals(mapOf("userName" to "Bob", "userId" to "u7"),
            server.requests("kefu/unreadCount")[0].filterKeys { it != "accessId" })
        server.answer("kefu/unreadCount", """{"count":7}""")
        // A later answer changes the badge without any tap, so the count is polled repeatedly.
        waitFor { badge().text.toString() == "7" }

        // the unread poll stops with the tab's view
        val poll = LoginMineFragment::class.java.getDeclaredField("handler").apply { isAccessible = true }.get(mine) as Handler
        // The handler is read before removal. Removing the fragment destroys its view, after which
        // no message with what-code 258 remains queued.
        activity.supportFragmentManager.beginTransaction().remove(mine).commitNow()
        assertFalse(poll.hasMessages(258))
    }
}
