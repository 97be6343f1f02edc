/*
 * Shows a contact screen with a toolbar and two image buttons; the activity listens to both
 * buttons, and onClick routes by view id to the phone dialer or an email app chooser, reading the
 * number and address from string resources. The toolbar's back arrow finishes the activity.
 */
package com.cylanex.apps.lumenchristi

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageButton

class ContactActivity : Activity(), View.OnClickListener {

    private lateinit var toolbar: Toolbar
    private lateinit var callImageButton: ImageButton
    private lateinit var emailImageButton: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        callImageButton = findViewById<ImageButton>(R.id.callImageButton)
        emailImageButton = findViewById<ImageButton>(R.id.emailImageButton)
        callImageButton.setOnClickListener(this)
        emailImageButton.setOnClickListener(this)
        toolbar.title = getString(R.string.contact)
        toolbar.setNavigationIcon(R.drawable.ic_back_arrow)
        toolbar.setNavigationOnClickListener { _: View? ->
            finish()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.callImageButton -> {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:" + getString(R.string.phone1_value))
                startActivity(intent)
            }
            R.id.emailImageButton -> {
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.type = "text/plain"
                // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in
                // one.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.email1_value)))
                // The chooser lets the user pick the sending app; its title is left empty.
                startActivity(Intent.createChooser(emailIntent, ""))
            }
        }
    }
}
