/*
 * Runs MainActivity under Robolectric against an in-process HTTP server, so each test checks both
 * what the app posts and how it reacts to the reply. Replies arrive asynchronously, so waitFor
 * drains the main looper and polls a condition. start installs the check reply, points
 * HttpAppRequester.MY_URL at the server and waits for the startup check; handlers record each
 * path's request body in received.
 */
package com.solriza.sifresiz

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.*
import com.solriza.sifresiz.Class.HttpAppRequester
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * Port 0 lets the system pick a free port; the real port is read back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
    /**
     * Handlers write here on the server's thread while the test thread reads.
     */
    private val received = ConcurrentHashMap<String, String>()

    @After
    fun stopServer() = server.stop(0)

    /**
     * Each path gets a fixed 200 reply of exact length; received keeps only the latest body for
     * that path.
     */
    private fun answer(path: String, body: ByteArray) = server.createContext(path) { exchange ->
        received[path] = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about five seconds, running pending main-looper
     * tasks before each check so posted UI callbacks take effect.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    private fun start(check: String = """{"status":"ok"}"""): MainActivity {
        answer("/api/find/check/", check.toByteArray())
        server.start()
        HttpAppRequester.MY_URL = "http://localhost:${server.address.port}/"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The check request is asynchronous, so the test first waits until the server has seen it.
        waitFor { received.containsKey("/api/find/check/") }
        settle()
        return activity
    }

    /**
     * Gives background reply handling 200 ms to post its work, then drains the looper once,
     * because waitFor { true } returns after a single idle.
     */
    private fun settle() {
        Thread.sleep(200)
        waitFor { true }
    }

    /**
     * Builds one JSON user per username and serves them before the activity starts; $users inserts
     * the list's toString, like [{...}, {...}] or [], which is valid JSON array text.
     */
    private fun search(status: String, vararg usernames: String): MainActivity {
        val users = usernames.map { """{"id":"7","name":"Ali Veli","username":"$it","isPrivate":true,"isVerified":false,
            "follower_count":42,"profile_pic_url":"http://localhost:${server.address.port}/pic.png"}""" }
        answer("/api/find/suggest/usernames/", """{"status":"$status","count":${users.size},"data":$users}""".toByteArray())
        val activity = start()
        activity.findViewById<EditText>(R.id.edt_username).setText("ali")
        activity.findViewById<Button>(R.id.findUsername).performClick()
        return activity
    }

    @Test
    fun startsOnItsSearchScreenAndStaysOpenWhenTheCheckIsOk() {
        val activity = start()
        assertEquals("id=com.solriza.sifresiz", received["/api/find/check/"])
        assertFalse(activity.isFinishing)
        assertSame(activity.getSharedPreferences("appStoryV2", Context.MODE_PRIVATE), MainActivity.sharedPref)
    }

    @Test
    fun aFailCheckOpensTheStorePageAndCloses() {
        val activity = start("""{"status":"fail","app_id":"com.example.new"}""")
        waitFor { activity.isFinishing }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.example.new", intent.dataString)
    }

    @Test
    fun aFailCheckWithoutAnAppIdStaysOpen() = assertFalse(start("""{"status":"fail"}""").isFinishing)

    @Test
    fun oneMatchOpensItsDetailsAtOnce() {
        answer("/pic.png", File("stubs/server/pic.png").readBytes())
        val activity = search("ok", "ali")
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // The field order and values of the search form must match exactly.
        assertEquals("username=ali&lang=en&id=com.solriza.sifresiz", received["/api/find/suggest/usernames/"])
        val show = Robolectric.buildActivity(ShowActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("Ali Veli", show.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("ali", show.findViewById<TextView>(R.id.username).text.toString())
        assertEquals("42", show.findViewById<TextView>(R.id.follower_count).text.toString())
        assertTrue(show.findViewById<CheckBox>(R.id.isPrivate).isChecked)
        assertFalse(show.findViewById<CheckBox>(R.id.isVerified).isChecked)
        waitFor { show.findViewById<ImageView>(R.id.profile_pic).drawable != null }
    }

    @Test
    fun manyMatchesFillTheListAndARowOpensItsDetails() {
        val activity = search("ok", "ali", "alican")
        val list = activity.findViewById<RecyclerView>(R.id.userFindRecyler)
        waitFor { list.adapter != null }
        // RecyclerView creates rows only when laid out, so the test measures and lays it out by
        // hand before counting.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        assertEquals(2, list.childCount)
        assertEquals("alican", list.getChildAt(1).findViewById<TextView>(android.R.id.text1).text.toString())
        list.getChildAt(1).performClick()
        assertEquals("alican", shadowOf(activity).nextStartedActivity.getStringExtra("username"))
    }

    @Test
    fun noMatchShowsTheNotFoundAlert() {
        val activity = search("ok")
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(activity.getString(R.string.userNotFound), message.text.toString())
    }

    @Test
    fun anotherStatusOrNoServerOnlyClosesTheWaitingDialog() {
        val activity = search("fail", "ali")
        waitFor { !activity.iosDialog!!.isShowing }
        // Nothing listens on port 1 here, so this search fails with an IOException; both cases
        // must only close the waiting dialog.
        HttpAppRequester.MY_URL = "http://localhost:1/"
        activity.findViewById<Button>(R.id.findUsername).performClick()
        waitFor { !activity.iosDialog!!.isShowing }
        settle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(ShadowDialog.getLatestDialog() is AlertDialog)
    }
}
