/*
 * Signs a user in from an email and password form. The keyboard action on the password field sends
 * both values to the login endpoint. A status equal to the OK code saves the credentials as JSON
 * in shared preferences and moves on to the web screen. The ERROR code, an empty body, an HTTP
 * error and a network failure all end in the same snackbar. The forgot-password text and the
 * WhatsApp icon open external links.
 */
package com.jalsafen.android.activities.login

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.jalsafen.android.R
import com.jalsafen.android.common.Constants
import com.jalsafen.android.common.LayoutUtils
import com.jalsafen.android.common.Router
import com.jalsafen.android.model.LoginStatus
import com.jalsafen.android.model.User
import com.jalsafen.android.service.APIService
import com.jalsafen.android.service.ApiEndpoints
import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {

    private lateinit var preferences: SharedPreferences
    private lateinit var inputMethodManager: InputMethodManager
    private lateinit var apiEndpoints: ApiEndpoints
    private lateinit var layoutUtils: LayoutUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        layoutUtils = LayoutUtils()
        apiEndpoints = APIService(this).aPIService
        preferences = getSharedPreferences(Constants.PREFS.Preferences.saved, MODE_PRIVATE)
        inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // All four fields are assigned above before setupUI runs, because the listeners it
        // installs use them.
        setupUI()
    }

    private fun setupUI() {
        val etPassword: EditText = findViewById(R.id.login_et_password)
        // Any editor action on the password field submits the form, and the lambda returns true so
        // the action counts as handled.
        etPassword.setOnEditorActionListener { _, _, _ ->
            when {
                (findViewById<EditText>(R.id.login_et_email).text != null && findViewById<EditText>(R.id.login_et_password).text != null) -> {
                    checkUserStatus(findViewById<EditText>(R.id.login_et_email).text.toString(), findViewById<EditText>(R.id.login_et_password).text.toString())
                }

                else -> {
                    showError()
                }
            }
            // The keyboard is hidden as soon as the request is queued, without waiting for the
            // answer.
            layoutUtils.hideKeyboard(inputMethodManager, findViewById(R.id.login_et_password))
            true
        }

        val tvForgotPassword: TextView = findViewById(R.id.login_tv_forgotPassword)
        tvForgotPassword.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(Constants.WEB.RestorePassword.url))
            startActivity(intent)
        }

        val ivWhatsApp: ImageView = findViewById(R.id.login_iv_whatsApp)
        ivWhatsApp.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(Constants.WEB.WhatsApp.url))
            startActivity(intent)
        }
    }

    private fun checkUserStatus(email: String, password: String) {
        // The user is built before the call so that, on success, the exact credentials the server
        // accepted are the ones saved.
        val user = User(email, password)

        val call: Call<LoginStatus> = apiEndpoints.getLoginStatus(email, password)
        // enqueue runs the request in the background, and on Android Retrofit delivers the
        // callback on the main thread, so the callback can touch the activity's views.
        call.enqueue(object : Callback<LoginStatus> {
            override fun onResponse(call: Call<LoginStatus>, response: Response<LoginStatus>) {

                when {
                    response.isSuccessful -> {
                        val body: LoginStatus? = response.body()
                        when {
                            body != null -> {
                                when {
                                    body.status == Constants.CODES.OK.value -> {
                                        loginSuccess(user)
                                    }

                                    body.status == Constants.CODES.ERROR.value -> {
                                        // Calling onFailure with nulls reuses the error path,
                                        // which the nullable parameters allow. A status matching
                                        // neither constant falls through, and nothing is shown.
                                        onFailure(null, null)
                                    }
                                }
                            }

                            else -> {
                                onFailure(null, null)
                            }
                        }
                    }
                    else -> {
                        onFailure(null, null)
                    }
                }
            }

            override fun onFailure(call: Call<LoginStatus>?, t: Throwable?) {
                showError()
            }
        })
    }

    private fun loginSuccess(user: User) {
        val editor = preferences.edit()
        // The user is stored under the UserObject key in the same preferences file that
        // SplashActivity reads at launch, so the next start can sign in without this form. apply
        // writes in the background.
        editor.putString(Constants.PREFS.UserObject.saved, Gson().toJson(user)).apply()
        startActivity(Router.getWebActivity(this))
        // Finishing removes the login screen from the back stack, so pressing Back from the web
        // screen does not return here.
        finish()
    }

    private fun showError() {
        layoutUtils.showSnackBar(this, findViewById<RelativeLayout>(R.id.login_main).rootView, getString(R.string.login_error))
    }
}
