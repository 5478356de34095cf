/*
 * Launch screen that decides where the app goes next. A "url" extra in the launch intent is opened
 * directly, and the splash ends. Otherwise, after a short pause, a user saved in shared
 * preferences is signed in again and sent to the web screen. With no saved user or a failed check,
 * the decider screen opens instead. The saved user is read once in onCreate and kept in a field
 * for the later steps.
 */
package com.jalsafen.android.activities.splash

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer

import androidx.appcompat.app.AppCompatActivity

import com.jalsafen.android.R
import com.jalsafen.android.common.Constants
import com.jalsafen.android.common.LayoutUtils
import com.jalsafen.android.common.Router
import com.jalsafen.android.model.LoginStatus
import com.jalsafen.android.model.User
import com.jalsafen.android.service.APIService
import com.jalsafen.android.service.ApiEndpoints

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : AppCompatActivity() {

    private lateinit var apiEndpoints: ApiEndpoints
    private lateinit var layoutUtils: LayoutUtils
    private lateinit var preferences: SharedPreferences
    private var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        layoutUtils = LayoutUtils()
        apiEndpoints = APIService(this).aPIService
        preferences = getSharedPreferences(Constants.PREFS.Preferences.saved, MODE_PRIVATE)
        // The user is read only here, and checkUserSaved later decides the route from whether this
        // field is null.
        user = layoutUtils.getUser(preferences)

        val extras = intent.extras
        if (extras != null) {
            when {
                // An extras bundle without a "url" entry follows the same path as having no extras
                // at all.
                extras.isEmpty || extras.get("url") == null -> {
                    splashTime()
                }
                else -> {
                    // Open the link passed in the launch extras
                    val href = extras.get("url") as String?

                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(href))
                    startActivity(intent)
                    // The splash is finished without checking any saved login.
                    finish()
                }
            }
        } else {
            splashTime()
        }
    }

    private fun splashTime() {
        // The total time and the tick interval are both 700 ms, so only onFinish matters, and it
        // runs about 700 ms after start.
        object : CountDownTimer(700, 700) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                checkUserSaved()
            }
        }.start()
    }

    private fun checkUserSaved() {
        when {
            user != null -> {
                // The !! is needed because a mutable property cannot be smart-cast after the null
                // check.
                sendLogin(user!!)
            }

            else -> {
                startActivity(Router.getDeciderActivity(this))
                finish()
            }
        }
    }

    private fun sendLogin(user: User) {
        // Both fields are forced non-null, so a saved user missing either one throws here.
        val call: Call<LoginStatus> = apiEndpoints.getLoginStatus(user.email!!, user.password!!)
        call.enqueue(object : Callback<LoginStatus> {
            override fun onResponse(call: Call<LoginStatus>, response: Response<LoginStatus>) {
                when {
                    response.isSuccessful -> {
                        val body: LoginStatus? = response.body()
                        when {
                            body != null -> {
                                when {
                                    body.status == Constants.CODES.OK.value -> {
                                        // this@SplashActivity is needed because a plain this
                                        // inside the anonymous callback refers to the Callback.
                                        startActivity(Router.getWebActivity(this@SplashActivity))
                                        finish()
                                    }

                                    body.status == Constants.CODES.ERROR.value -> {
                                        // A server ERROR, an empty body and an HTTP error all
                                        // reuse onFailure, which sends the user to the decider
                                        // screen. A status matching neither constant leaves the
                                        // splash showing.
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
                startActivity(Router.getDeciderActivity(this@SplashActivity))
                finish()
            }
        })
    }
}
