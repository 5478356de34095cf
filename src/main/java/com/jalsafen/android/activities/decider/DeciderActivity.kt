/*
 * Entry screen for users who are not signed in. The login button opens the in-app login screen
 * through Router. The sign-up button and the WhatsApp icon each pass a web address from Constants
 * to whatever app handles ACTION_VIEW. This activity is never finished, so it stays on the back
 * stack.
 */
package com.jalsafen.android.activities.decider

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.jalsafen.android.R
import com.jalsafen.android.common.Constants
import com.jalsafen.android.common.LayoutUtils
import com.jalsafen.android.common.Router

class DeciderActivity : AppCompatActivity() {

    private lateinit var layoutUtils: LayoutUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_decider)
        layoutUtils = LayoutUtils()

        val btnLogin: Button = findViewById(R.id.decider_btn_login)
        // Unlike the two links below, login stays inside the app, and pressing Back from the login
        // screen returns here.
        btnLogin.setOnClickListener {
            startActivity(Router.getLoginActivity(this))
        }

        val btnSignUp: Button = findViewById(R.id.decider_btn_signUp)
        btnSignUp.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(Constants.WEB.SignUp.url))
            startActivity(intent)
        }

        val ivWhatsApp: ImageView = findViewById(R.id.decider_iv_whatsApp)
        ivWhatsApp.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(Constants.WEB.WhatsApp.url))
            startActivity(intent)
        }
    }
}
