package com.jalsafen.android.activities.web

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.jalsafen.android.R
import com.jalsafen.android.common.Constants
import com.jalsafen.android.common.LayoutUtils
import com.jalsafen.android.common.Router
import com.jalsafen.android.model.User
import com.github.ybq.android.spinkit.sprite.Sprite
import com.github.ybq.android.spinkit.style.DoubleBounce
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_web.*

import java.net.URLEncoder

/**
 * Clase que administra la WebView de la página web.
 */
class WebActivity: AppCompatActivity() {
    private lateinit var layoutUtils: LayoutUtils
    private lateinit var preferences : SharedPreferences
    private lateinit var progressBar: ProgressBar
    private var user: User? = null
    private var postData = ""
    private var firstTime = true

    private val doubleBounce: Sprite = DoubleBounce()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        layoutUtils = LayoutUtils()
        preferences = getSharedPreferences(Constants.PREFS.Preferences.saved,
            Context.MODE_PRIVATE)

        progressBar = findViewById(R.id.web_progressBar)
        progressBar.indeterminateDrawable = doubleBounce

        user = layoutUtils.getUser(preferences)
        web_webView.settings.javaScriptEnabled = true
        web_webView.webChromeClient = WebChromeClient()

        /*Tomo el usuario de las preferencias. Si no existe, seteo los datos en Empty.=*/
        if (user != null)
            postData =
                "email=${URLEncoder.encode(user?.email, "UTF-8")}&passwd=${URLEncoder.encode(user?.password, "UTF-8")}"
        /*Cargo un listener al WebView.=*/
        web_webView.webViewClient = object : WebViewClient() {
            /*Cada vez que se carga una URL se entra a este método.=*/
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return false
            }
            /*Cuando el contenido de la página Web es visible, desaparecen el progressBar y el fondo opaco.=*/
            override fun onPageCommitVisible(view: WebView?, url: String?) {
                super.onPageCommitVisible(view, url)
                if (firstTime) {
                    web_progressBar.visibility = View.GONE
                    web_fadedRl.visibility = View.GONE
                    firstTime = false
                }
            }
            /*Actualiza el estado de la url para controlar en que situación nos encontramos.=*/
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                val urlLogOut = Constants.WEB.LogOut.url
                if (url == urlLogOut) {
                    val gson = Gson()
                    val newUser = User("", "")
                    preferences.edit().putString(Constants.PREFS.UserObject.saved,
                        gson.toJson(newUser))
                        .apply()
                    /*Si la URL matchea con la del log out, redirijo a la splash screen.=*/
                    startActivity(Router.getSplashActivity(this@WebActivity))
                    this@WebActivity.finish()
                }
            }
        }
        web_webView.postUrl(Constants.API.Production.url, postData.toByteArray())
    }

    @Suppress("OverridingDeprecatedMember")
    override fun onBackPressed() {
        if (web_webView.canGoBack()) {
            web_webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private fun createActivity(url: String) {
        val myIntent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
        }
        startActivity(myIntent)
    }
}
