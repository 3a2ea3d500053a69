/*
 * Runs the app's own network clients against the local server that AppDriver starts. One test
 * makes an authenticated backend call, one uploads a file and downloads it back by URL, and one
 * streams an AI chat reply. Each test calls the client code directly and checks what comes back,
 * with no UI involved.
 */
package emmo.golite.app

import emmo.golite.app.entity.net.params.BaseParams
import emmo.golite.app.network.GLService
import emmo.golite.app.network.NetKits
import emmo.golite.app.network.ai.AIChatStreamingService
import emmo.golite.app.network.ai.DataRange
import emmo.golite.app.ui.screen.coach.AITrainer
import emmo.golite.app.utils.CloudStore
import emmo.golite.app.utils.UserStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The app's own clients (NetKits, CloudStore, the AI streaming service) against the local server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ServerClientsTest {
    init {
        AppDriver.startServer()
    }

    @Test
    fun backendCallCarriesTheTokenAndReadsTheEnvelope() = runBlocking {
        val login = AppDriver.serverLogin("13800000301")
        // NetKits is checked to send the token stored in UserStore, so storing it first makes
        // getUser run as this account; code 200 and the mobile number show the envelope was read.
        UserStore.updateToken(login.getString("token"))
        val entity = NetKits.create(GLService::class.java).getUser(BaseParams())
        assertEquals(200, entity.code)
        assertEquals("13800000301", entity.data.user.mobile)

        // With a bad token the envelope carries code 1103, and the assertion reads it from the
        // returned entity.
        UserStore.updateToken("not-a-token")
        assertEquals(1103, NetKits.create(GLService::class.java).getUser(BaseParams()).code)
    }

    @Test
    fun uploadedFileDownloadsBackByItsUrl() {
        val app = RuntimeEnvironment.getApplication()
        // 3000 bytes of a repeating pattern, so a cut-short or altered download fails the byte
        // comparison.
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        val source = File(app.cacheDir, "up.bin").apply { writeBytes(bytes) }
        val uploaded = runBlocking { CloudStore.uploadSuspend(source.path, "test/up.bin") }
        assertTrue(uploaded.msg, uploaded.isSuccess)

        val target = File(app.cacheDir, "down.bin")
        // The download reports through callbacks, so the latch blocks the test for up to 10 s
        // until either one runs; error stays null on success.
        val done = CountDownLatch(1)
        var error: String? = null
        NetKits.downloadFile(uploaded.url, target.path, object : NetKits.FileDownloadListener {
            override fun onSuccess(file: File) = done.countDown()
            override fun onError(msg: String) { error = msg; done.countDown() }
        })
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals(null, error)
        assertArrayEquals(bytes, target.readBytes())
    }

    @Test
    fun chatAnswerStreamsInPieces() {
        val pieces = mutableListOf<String>()
        var finished = false
        var failure: Throwable? = null
        AIChatStreamingService.getInstance().startStreaming(
            message = "How am I doing this week?",
            trainer = AITrainer.entries.first(),
            range = DataRange.WEEK,
            onReceive = { pieces += it },
            onComplete = { finished = true },
            onError = { failure = it },
        )
        // Idles the main looper every 20 ms, so callbacks posted there run, until completion,
        // failure or a 15 s deadline.
        val deadline = System.currentTimeMillis() + 15_000
        while (!finished && failure == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertEquals(null, failure)
        assertTrue(finished)
        // More than one piece shows the reply came as a stream rather than in one piece.
        assertTrue("streamed in ${pieces.size} pieces", pieces.size > 1)
        assertTrue(pieces.joinToString("").contains("this week"))
    }
}
