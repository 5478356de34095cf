package com.jalsafen.android.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Data class que modela el estado del Login.
 */
data class LoginStatus(
    @SerializedName("estado")
    val status: String?,
    @SerializedName("mensaje")
    val message: String?)
    : Serializable {
}
