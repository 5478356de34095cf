package com.jalsafen.android.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Data class que modela el objeto User.
 */
data class User(
    @SerializedName("email")
    val email: String?,
    @SerializedName("password")
    val password: String?)
    : Serializable {
}
