/*
 * Robolectric tests of the rules the app takes from backend answers. Each test scripts JSON per
 * endpoint on a local BackendServer, drives the app, then checks what the app did and the
 * parameters it sent, read back through server.requests. Because requests run inside the call that
 * starts them, server.answer must come before that call, and only the hop back to the main thread
 * waits for idle().
 */
package com.bratemex.dianzi.card.server

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.activity.MainActivity
import com.bratemex.dianzi.card.entity.DownloadImgListener
import com.bratemex.dianzi.card.loginAndVip.model.User
import com.bratemex.dianzi.card.loginAndVip.ui.VipCenterActivity
import com.bratemex.dianzi.card.loginAndVip.ui.VipPopup
import com.bratemex.dianzi.card.manager.AppSession
import com.bratemex.dianzi.card.util.CardConverter
import com.bratemex.dianzi.card.util.SwitchVipManager
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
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
import standin.BackendServer
import update.UpdateAppActivity
import java.io.File

/** The server-driven rules against the backend stand-in, with the data each test gives it. */
@RunWith(RobolectricTestRunner::class)
class ServerRulesTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = BackendServer.start(0).useAsBackend()
        // Requests run at once on the calling thread; answers still reach the main thread through its looper.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        // RxJavaPlugins is process-wide, so the handler would otherwise outlive this test.
        RxJavaPlugins.setIoSchedulerHandler(null)
        server.stop()
    }

    /**
     * Runs what is already queued without moving fake time. That is enough here, because each
     * answer is posted only after its request has finished.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Per the tests, code 200 leads to the update screen and any other code leads to the VIP popup
     * request instead. isRenew 1 is the case in which Back is checked to leave that screen open.
     */
    private fun answerUpdate(code: Int, isRenew: Int = 0) = server.answer(
        "api/appIsRenew",
        """{"code":$code,"msg":"","obj":{"versionName":"2.3.0","renewContent":"修复问题","isRenew":$isRenew,"apkUrl":"http://127.0.0.1:9/card.apk"}}"""
    )

    /**
     * idle() delivers the answers that startup's requests posted to the main thread.
     */
    private fun startMain(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /**
     * nextStartedActivity removes each intent it returns. This call therefore consumes every
     * intent up to the update screen's, or all of them when it gives null, and a later call sees
     * only newer starts.
     */
    private fun startedUpdateDialog(): Intent? = generateSequence { shadowOf(app).nextStartedActivity }
        .firstOrNull { it.component?.className == UpdateAppActivity::class.java.name }

    /**
     * Depth-first in child order, so the asserted list fixes the on-screen order too. Buttons are
     * included because they are TextViews.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun button(activity: Activity, text: String): View {
        fun find(v: View): View? = if (v is TextView && v.text == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // The !! fails the test at once when no TextView has exactly this text.
        return find(activity.window.decorView)!!
    }

    @Test
    fun newVersionShowsForcedUpdateDialogWhoseButtonHandsTheApkToTheSystem() {
        answerUpdate(200, isRenew = 1)
        startMain()
        val sent = server.requests("api/appIsRenew").single()
        assertEquals("227", sent["versionCode"])
        assertEquals("YOUR_APP_ID", sent["appid"])
        val dialog = Robolectric.buildActivity(UpdateAppActivity::class.java, startedUpdateDialog()!!).setup().get()
        assertEquals(listOf("版本更新", "更新版本：2.3.0\n修复问题", "立即更新"), texts(dialog.findViewById(android.R.id.content)))
        dialog.onBackPressed()
        assertFalse(dialog.isFinishing)
        button(dialog, "立即更新").performClick()
        // The button hands the apk URL to whatever handles ACTION_VIEW.
        val view = shadowOf(dialog).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://127.0.0.1:9/card.apk", view.dataString)
        // Code 200 never leads to the VIP popup request.
        assertTrue(server.requests("api/vip/queryVipCardConfig").isEmpty())
    }

    @Test
    fun otherCodeRequestsVipPopupForNonVipUsersOnly() {
        answerUpdate(201)
        val image = File(app.cacheDir, "vip.png")
        // A real PNG given by file path lets Glide load the popup image with no network.
        image.outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.answer("api/vip/queryVipCardConfig", """{"code":200,"obj":{"imageUrl":"${image.absolutePath}"}}""")
        val main = startMain()
        // Code 201 opens no update screen and sends one popup-config request carrying the app key.
        assertNull(startedUpdateDialog())
        assertEquals("YOUR_APP_KEY", server.requests("api/vip/queryVipCardConfig").single()["key"])
        // The popup shows once Glide has loaded the image; a tap on it opens the VIP centre.
        repeat(50) { if (ShadowDialog.getLatestDialog() !is VipPopup) { Thread.sleep(100); idle() } }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_popup).performClick()
        assertEquals(VipCenterActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // A VIP whom the server confirms keeps the session and gets no second popup-config
        // request, so the count stays at 1.
        AppSession.getInstance().saveUser(User(id = "u1", username = "vip", loginType = "1", isVip = 1))
        server.answer("api/userIsVip", """{"code":200,"obj":{"id":"u1","isVip":1}}""")
        startMain()
        assertTrue(AppSession.getInstance().isLogin())
        assertEquals(1, server.requests("api/vip/queryVipCardConfig").size)
    }

    @Test
    fun switchDataKeepsOnlyCode200Answers() {
        fun fetch(code: Int, referer: String) {
            server.answer("api/switch/getSwitchValueByParam", """{"code":$code,"data":{"if_need_vip":true,"payReferer":"$referer"}}""")
            SwitchVipManager.fetchSwitchData()
            idle()
        }
        fetch(500, "p500")
        // The start value is never set, so this only proves that the code 500 referer was not
        // taken.
        assertNotEquals("p500", SwitchVipManager.getPayReferer())
        fetch(200, "p200")
        assertEquals("p200", SwitchVipManager.getPayReferer())
        fetch(500, "p500")
        assertEquals("p200", SwitchVipManager.getPayReferer())
    }

    @Test
    fun vipStatusRefreshLogsOutOnMismatchOrCodeMinusOne() {
        fun vip(v: Int) = """{"code":200,"obj":{"id":"u7","isVip":$v}}"""
        // Reports whether the session survives a refresh with this local isVip and this answer.
        fun stillLoggedIn(localVip: Int, answer: String): Boolean {
            AppSession.getInstance().saveUser(User(id = "u7", username = "a", loginType = "1", isVip = localVip))
            server.answer("api/userIsVip", answer)
            SwitchVipManager.refreshVipStatus()
            idle()
            return AppSession.getInstance().isLogin()
        }
        // Local/server isVip 0/1 and 1/0, and code -1, log out. 0/0, 1/2 and code 500 keep the
        // session.
        assertFalse(stillLoggedIn(0, vip(1)))
        assertFalse(stillLoggedIn(1, vip(0)))
        assertFalse(stillLoggedIn(0, """{"code":-1,"msg":"expired"}"""))
        assertTrue(stillLoggedIn(0, vip(0)))
        assertTrue(stillLoggedIn(1, vip(2)))
        assertTrue(stillLoggedIn(1, """{"code":500}"""))
        assertEquals("u7", server.requests("api/userIsVip").last()["userId"])
        // canAccess: a VIP user, or a template flag below the user's.
        assertTrue(SwitchVipManager.canAccess(1, 1))
        // With no VIP user, (1, 1) fails while (0, 1), with the lower first argument, passes.
        AppSession.getInstance().logout()
        assertFalse(SwitchVipManager.canAccess(1, 1))
        assertTrue(SwitchVipManager.canAccess(0, 1))
    }

    @Test
    fun imageConfigSilentOnFailureCurrentValueOnNon200ThenCached() {
        val results = mutableListOf<String>()
        val listener = object : DownloadImgListener {
            override fun onResult(result: String) {
                results += result
            }
        }
        // Gives a known start value for what a non-200 answer reports.
        CardConverter.imageUrl = ""
        CardConverter.loadImageConfig(listener) // no answer: HTTP 404
        // A failed request must not call the listener at all.
        assertEquals(emptyList<String>(), results)
        server.answer("/api/vip/queryImageConfig", """{"code":500,"obj":{"url":"http://x/bad.png"}}""")
        // Code 500 reports the current imageUrl, not the answer's url.
        CardConverter.loadImageConfig(listener)
        server.answer("/api/vip/queryImageConfig", """{"code":200,"obj":{"url":"http://x/qr.png"}}""")
        CardConverter.loadImageConfig(listener)
        CardConverter.loadImageConfig(listener)
        // Four calls give three results (the failed one is silent) and three recorded requests.
        assertEquals(listOf("", "http://x/qr.png", "http://x/qr.png"), results)
        assertEquals(3, server.requests("api/vip/queryImageConfig").size)
        assertEquals("huawei", server.requests("api/vip/queryImageConfig").last()["channel"])
    }

    @Test
    fun backendDownAppKeepsRunningAndUpdateCheckAnswersFromCache() {
        answerUpdate(200)
        startMain()
        assertNotNull(startedUpdateDialog())
        server.stop()
        // With the server stopped, startup must still finish without closing MainActivity.
        val main = startMain()
        assertFalse(main.isFinishing)
        // RxHttpConfig's cache (REQUEST_NETWORK_FAILED_READ_CACHE under the external cache dir) answers.
        assertNotNull(startedUpdateDialog())
        assertTrue(File(app.externalCacheDir, "RxHttpCache").list()!!.isNotEmpty())
    }
}
