/*
 * Tests NewsActivity and NewsDetailActivity against news.json, which the local panel server serves
 * from StandIn's folder, with images loaded through Picasso. Before each test, start brings up the
 * content providers so Picasso is ready, then stores the same image under both names the JSON
 * uses. The first test waits for the list to fill and checks a row's text and image. It then opens
 * the first item and checks the detail screen, including a toolbar title colour taken from the
 * image by Palette. The second test feeds a missing file and then unparsable JSON, and expects no
 * adapter and an activity that is still open.
 */
package com.cylanex.apps.lumenchristi

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.support.v7.graphics.Palette
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class NewsTest {
    /**
     * Two items in server order. The second is checked as a list row and the first on the detail
     * screen. Image names are relative; the app joins them to image_url, as the invalidate call
     * below does.
     */
    private val news = """{"status": true, "news": [
        {"title": "Feast day", "body": "The whole story.", "excerpt": "In short.", "image": "feast.png", "created_at": "2026-12-01"},
        {"title": "New studio", "body": "Another story.", "excerpt": "Briefly.", "image": "studio.png", "created_at": "2026-12-02"}]}"""

    // A 1 x 1 dark red PNG, so a loaded image is told apart from the 48 x 48 blue placeholder.
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR42mPoZmAAAAGlAIwgB++GAAAAAElFTkSuQmCC")

    @Before
    fun start() {
        startProviders()
        StandIn.write("images/feast.png", png)
        StandIn.write("images/studio.png", png)
    }

    /**
     * The width of the bitmap currently shown. A width of 1 means the served test image has been
     * drawn.
     */
    private fun imageWidth(view: ImageView) = (view.drawable as BitmapDrawable).bitmap.width

    @Test
    fun listsTheServersNewsAndOpensAnItem() {
        StandIn.write("news.json", news.toByteArray())
        val activity = Robolectric.buildActivity(NewsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows appear only after the request and the binding finish, so the main looper is idled
        // until both are laid out.
        waitFor { list.childCount == 2 }
        // Child 1 is the second JSON item, so the list keeps the server's order.
        val row = list.getChildAt(1)
        assertEquals("New studio", row.findViewById<TextView>(R.id.newsTitle).text.toString())
        assertEquals("Briefly.", row.findViewById<TextView>(R.id.newsExcerpt).text.toString())
        assertEquals("2026-12-02", row.findViewById<TextView>(R.id.newsPostDate).text.toString())
        waitFor { imageWidth(row.findViewById(R.id.newsImage)) == 1 }

        // As when the list's image has not loaded yet or has left the cache.
        Picasso.get().invalidate(activity.getString(R.string.image_url) + "feast.png")
        list.getChildAt(0).performClick()
        // The intent started by the row click carries the chosen item into the detail screen.
        val detail = Robolectric.buildActivity(NewsDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("Feast day", detail.findViewById<TextView>(R.id.newsTitle).text.toString())
        val toolbar = detail.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Feast day", toolbar.title.toString())
        assertEquals("The whole story.", detail.findViewById<TextView>(R.id.newsBody).text.toString())
        assertEquals("2026-12-01", detail.findViewById<TextView>(R.id.newsCreatedAt).text.toString())
        waitFor { imageWidth(detail.findViewById(R.id.newsImage)) == 1 }
        // The title takes its colour from the news image, not from the placeholder.
        val red = Palette.from(BitmapFactory.decodeByteArray(png, 0, png.size)).generate().getDarkVibrantColor(Color.WHITE)
        // White is Palette's fallback here. If the expected colour were white, the check below
        // could not tell a derived colour from a missing one.
        assertNotEquals(Color.WHITE, red)
        // The title view is taken to be the toolbar's only TextView child; single throws
        // otherwise.
        val title = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is TextView } as TextView
        waitFor { title.currentTextColor == red }
    }

    @Test
    fun failingAnswersLeaveTheListEmpty() {
        // A null answer deletes the file, so the server answers 404. The other answer is served
        // with status 200 but cannot be parsed. Each case gets a fresh activity.
        for (answer in listOf(null, "not json")) {
            if (answer == null) StandIn.delete("news.json") else StandIn.write("news.json", answer.toByteArray())
            val activity = Robolectric.buildActivity(NewsActivity::class.java).setup().get()
            // A failure leaves no state to poll for, so the looper simply runs for two seconds.
            settle()
            assertNull(activity.findViewById<RecyclerView>(R.id.recyclerView).adapter)
            assertFalse(activity.isFinishing)
        }
    }
}
