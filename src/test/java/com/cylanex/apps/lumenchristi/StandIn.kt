package com.cylanex.apps.lumenchristi

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import panelserver.PanelServer
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.time.Duration

/** The stand-in server of stubs/, started once on a folder that the tests write, at the port of strings.xml. */
object StandIn {
    val folder: Path = Files.createTempDirectory("panel")

    init {
        PanelServer.start(folder, URI(RuntimeEnvironment.getApplication().getString(R.string.api_url)).port)
    }

    fun write(name: String, content: ByteArray) {
        Files.createDirectories(folder.resolve(name).parent)
        Files.write(folder.resolve(name), content)
    }

    fun delete(name: String) {
        Files.deleteIfExists(folder.resolve(name))
    }
}

/** Android creates the manifest's content providers (Picasso's) as the app starts; Robolectric on first use. */
fun startProviders() {
    val app = RuntimeEnvironment.getApplication()
    app.contentResolver.acquireContentProviderClient("${app.packageName}.com.squareup.picasso")!!.close()
}

/** Runs the main looper, and the clock that the players' threads wait on, until the condition holds. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
    }
}

/** Runs the main looper for a while, for answers that leave nothing to wait for. */
fun settle() {
    val end = System.currentTimeMillis() + 2_000
    waitFor { System.currentTimeMillis() > end }
}
