/*
 * Checks, through Robolectric, where MainActivity's link areas send the user and what
 * ContactActivity's buttons start. Each test instance builds its own started MainActivity. The
 * helper open clicks a view by id and reads the next started intent from the activity's shadow.
 * The social test clicks the same two areas twice: first with no apps installed, then after
 * registering the two app packages with the shadow package manager, so the expected URIs switch
 * from web pages to app schemes. The contact test feeds the contact area's intent into a new
 * ContactActivity, then checks its dial, email and toolbar-navigation actions in turn.
 */
package com.cylanex.apps.lumenchristi

import android.content.Intent
import android.content.pm.PackageInfo
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageButton
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LinksTest {
    private val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Each call takes one intent off the shadow's queue of started activities, so clicks and reads
     * must pair one to one.
     */
    private fun open(area: Int): Intent {
        main.findViewById<View>(area).performClick()
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun socialAreasOpenTheWebPageOrTheInstalledApp() {
        assertEquals("https://www.facebook.com/examplechannel", open(R.id.facebookBtnArea).dataString)
        assertEquals("https://twitter.com/example_channel", open(R.id.twitterBtnArea).dataString)
        // With these packages registered, the same areas clicked again must produce app URIs
        // instead of the web addresses checked above.
        for (app in listOf("com.facebook.katana", "com.twitter.android")) {
            shadowOf(main.packageManager).installPackage(PackageInfo().apply { packageName = app })
        }
        val facebook = open(R.id.facebookBtnArea)
        assertEquals(Intent.ACTION_VIEW, facebook.action)
        // Only the data changes; the action stays ACTION_VIEW in both cases.
        assertEquals("fb://page/000000000000000", facebook.dataString)
        assertEquals("twitter://user?screen_name=example_channel", open(R.id.twitterBtnArea).dataString)
    }

    @Test
    fun contactScreenCallsEmailsAndCloses() {
        val intent = open(R.id.contactBtnArea)
        // The intent recorded from the contact click becomes the launch intent of the contact
        // screen.
        val contact = Robolectric.buildActivity(ContactActivity::class.java, intent).setup().get()
        contact.findViewById<View>(R.id.callImageButton).performClick()
        val dial = shadowOf(contact).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + contact.getString(R.string.phone1_value), dial.dataString)

        contact.findViewById<View>(R.id.emailImageButton).performClick()
        val chooser = shadowOf(contact).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the real send intent under EXTRA_INTENT; !! fails the test if it is
        // absent.
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, email.action)
        assertArrayEquals(arrayOf(contact.getString(R.string.email1_value)), email.getStringArrayExtra(Intent.EXTRA_EMAIL))

        val toolbar = contact.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is ImageButton }.performClick()
        assertTrue(contact.isFinishing)
    }
}
