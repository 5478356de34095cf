// Stand-in for the portal's login API, which can't be had here: a small HTTP server on
// 127.0.0.1 that checks a form POST to /login against the accounts it is given.
package com.jalsafen.android.stubs

import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress
import java.net.URLDecoder

class PortalServer(private val accounts: Map<String, String>) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Base URL of the API, for the "api.url" setting. */
    val url = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/login") { exchange ->
            val form = exchange.requestBody.readBytes().toString(Charsets.UTF_8).split("&")
                .filter { it.contains("=") }
                .associate { field ->
                    val (name, value) = field.split("=", limit = 2)
                    URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
                }
            val password = form["email"]?.let { accounts[it] }
            val known = exchange.requestMethod == "POST" && password != null && password == form["passwd"]
            val body = if (known) """{"estado":"ok","mensaje":"Bienvenido"}"""
            else """{"estado":"error","mensaje":"Email o contraseña incorrectos"}"""
            val bytes = body.toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
