package com.jalsafen.android.service

import android.content.Context

import androidx.core.content.ContextCompat

import com.jalsafen.android.common.Constants

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Crea el cliente de la API del portal. La propiedad del sistema "api.url" reemplaza la URL de producción.
 * Las respuestas llegan en el hilo principal del contexto.
 */
class APIService(context: Context) {
    val aPIService: ApiEndpoints = Retrofit.Builder()
        .baseUrl(System.getProperty("api.url") ?: Constants.API.Production.url)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor(ContextCompat.getMainExecutor(context))
        .build()
        .create(ApiEndpoints::class.java)
}
