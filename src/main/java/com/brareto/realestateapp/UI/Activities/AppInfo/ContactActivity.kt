/*
 * Contact hub screen that sets its title and wires four cards, each opening its own activity
 * (fees, questions, social media, user guide). The back icon closes the screen.
 */
package com.brareto.realestateapp.UI.Activities.AppInfo

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.brareto.realestateapp.Base.ParentActivity
import com.brareto.realestateapp.R

class ContactActivity : ParentActivity() {
    lateinit var back: ImageView
    lateinit var title: TextView
    lateinit var fees: CardView
    lateinit var questions: CardView
    lateinit var contacts: CardView
    lateinit var guide: CardView

    override fun getLayoutResource(): Int {
        return R.layout.activity_contact_us
    }

    override fun initializeComponents() {
        fees = findViewById(R.id.fees)
        questions = findViewById(R.id.questions)
        contacts = findViewById(R.id.contacts)
        guide = findViewById(R.id.guide)
        title = findViewById(R.id.title)
        back = findViewById(R.id.back)
        title.text = getString(R.string.contact_us)
        // Calls onBackPressed and then finish so that tapping the icon ends this screen.
        back.setOnClickListener {
            onBackPressed()
            finish()
        }
        // Each card starts its target screen on top of this one without finishing it, so back
        // returns here.
        fees.setOnClickListener { startActivity(Intent(this, PaymentActivity::class.java)) }
        questions.setOnClickListener { startActivity(Intent(this, QuestionsActivity::class.java)) }
        contacts.setOnClickListener { startActivity(Intent(this, SocialMediaActivity::class.java)) }
        guide.setOnClickListener { startActivity(Intent(this, UserGideActivity::class.java)) }
    }
}
