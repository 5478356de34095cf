/*
 * Builds explicit Intents for each activity from a Context; callers start them, as WebActivity
 * does with the splash intent on logout.
 */
package com.jalsafen.android.common

import android.content.Context
import android.content.Intent

import com.jalsafen.android.activities.decider.DeciderActivity
import com.jalsafen.android.activities.login.LoginActivity
import com.jalsafen.android.activities.splash.SplashActivity
import com.jalsafen.android.activities.web.WebActivity

/**
 * Clase global que administra todas las redirecciones dentro de la aplicación.
 */
class Router {
    /**
     * Called as Router.getX(context), with no Router instance needed.
     */
    companion object {
        /**
         * Each call returns a fresh Intent with no flags or extras set.
         */
        fun getSplashActivity(context: Context): Intent = Intent(context, SplashActivity::class.java)
        fun getDeciderActivity(context: Context): Intent = Intent(context, DeciderActivity::class.java)
        fun getLoginActivity(context: Context): Intent = Intent(context, LoginActivity::class.java)
        fun getWebActivity(context: Context): Intent = Intent(context, WebActivity::class.java)
    }
}
