/*
 * Test helpers: waitFor pumps the Robolectric main looper until a condition holds or about five
 * seconds of wall time pass, and signIn saves a user straight into AppSession.
 */
package com.bratemex.dianzi.card.mine

import android.os.Looper
import com.bratemex.dianzi.card.loginAndVip.model.User
import com.bratemex.dianzi.card.manager.AppSession
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper (a few ms of fake time per round) until [done] holds; HTTP runs on IO threads. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(10)
    }
    // Rechecked after the deadline so that a timeout fails the test.
    assertTrue("condition not reached", done())
}

fun signIn(id: String, username: String, nickName: String, loginType: String) =
    AppSession.getInstance().saveUser(User(id, username, nickName, loginType, 0))
