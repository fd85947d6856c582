/*
 * Starts a hotspot under the P2pSystem shadow and checks against a local HTTP server. HTTP on port
 * 8080 and SOCKS on 1080 must both relay to it, and both ports must close after the stop. The
 * proxies are separate programs that start and end on their own time, so every check is retried
 * through eventually rather than made once.
 */
package com.beldetor.tetherplusplus

import android.animation.ValueAnimator
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [P2pSystem::class])
class ProxyTest {
    /** Tries the action for up to ten seconds, while the proxy programs start or end. */
    private fun <T> eventually(action: () -> T): T {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            try {
                return action()
            } catch (e: Throwable) {
                // The last failure is rethrown only after the ten seconds are up; until then the
                // action is retried every 100 ms.
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(100)
            }
        }
    }

    private fun fetch(url: URL, proxy: Proxy) = url.openConnection(proxy).getInputStream().use { String(it.readBytes()) }

    /**
     * A refused connection means nothing is listening; a connection that succeeds is closed at
     * once and counts as open.
     */
    private fun closed(port: Int) = try {
        Socket("127.0.0.1", port).close()
        false
    } catch (e: IOException) {
        true
    }

    @Test
    fun proxiesServeJoinedDevicesUntilStop() {
        ValueAnimator.setDurationScale(0f)
        hostAllows()
        P2pSystem.reset("DIRECT-Te-Phone", "secret123")
        // the installer's part: the app's native library folder holds libproxy.so
        RuntimeEnvironment.getApplication().applicationInfo.nativeLibraryDir = File("stubs").absolutePath
        // Port 0 lets the system choose a free port, which is read back through server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, 5)
            exchange.responseBody.use { it.write("hello".toByteArray()) }
        }
        server.start()
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val service = startHotspot(activity)
            val url = URL("http://127.0.0.1:${server.address.port}/")
            assertEquals("hello", eventually { fetch(url, Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 8080))) })
            assertEquals("hello", eventually { fetch(url, Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", 1080))) })
            stopHotspot(activity, service)
            eventually { check(closed(8080) && closed(1080)) }
        } finally {
            server.stop(0)
        }
    }
}
