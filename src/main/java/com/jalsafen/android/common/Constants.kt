package com.jalsafen.android.common

object Constants {

    /*Segmento donde se encuentran todos los links a utilizar en el proyecto.=*/
    enum class WEB(val url: String) {
        WhatsApp("https://api.whatsapp.com/send?phone=5491100000000&text=Hola,%20"),
        SignUp("https://api.whatsapp.com/send?phone=5491100000000&text=Hola,%20quiero%20registrarme%20en%20la%20aplicaci%C3%B3n"),
        RestorePassword("https://app.portal.example/recuperar-password"),
        LogOut("https://app.portal.example/logout")
    }
    /*Segmento donde se encuentran todos los links a utilizar en el proyecto.=*/
    enum class API(val url: String) {
        Production("https://app.portal.example/")
    }

    enum class PREFS(val saved: String) {
        Preferences("pref_preferences"),
        UserObject("pref_user")
    }

    enum class CODES(val value: String) {
        ERROR("error"),
        OK("ok")
    }
}
