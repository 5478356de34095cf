package com.jalsafen.android.common

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.core.content.ContextCompat

import com.jalsafen.android.R
import com.jalsafen.android.model.User
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class LayoutUtils {

    /*
        Traigo la info del usuario desde sharedPreferences =D.
        Devuelve el usuario actual, en caso de que no exista devuelve null.
     */
    fun getUser(preferences: SharedPreferences): User? {
        val myType = object : TypeToken<User>() {}.type
        return Gson().fromJson<User>(preferences.getString(Constants.PREFS.UserObject.saved, ""), myType)

    }

    /*
        Asigno un color "c_red_dark" y muestro un SnackBar.
     */
    fun showSnackBar(context: Context, view: View, message: String) {
        val mSnackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)

        mSnackbar.view.setBackgroundColor(ContextCompat.getColor(context, R.color.c_red_dark))
        mSnackbar.show()
    }

    /*
        Oculto el teclado.
     */
    fun hideKeyboard(inputMethod: InputMethodManager, editText: EditText) {
        inputMethod.hideSoftInputFromWindow(editText.windowToken, 0)
    }
}
