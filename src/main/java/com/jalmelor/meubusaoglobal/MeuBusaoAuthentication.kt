/*
 * Fetches a token by sending a GET request to the URL in the `meubusao.auth` system property, or a
 * built-in default, and returns it inside an `AuthModel`.
 */
package com.jalmelor.meubusaoglobal

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class MeuBusaoAuthentication {
    val AUTH = System.getProperty("meubusao.auth", "https://busservice.example/login")

    fun getAuthentication(): AuthModel {
        val url = URL(AUTH)
        val authModel = AuthModel()

        with(url.openConnection() as HttpURLConnection) {
            requestMethod = "GET"  // optional default is GET
            setRequestProperty("id", "demo-client")
            // Reading `responseCode` here sends the request before the body is read.
            println("\nSent 'GET' request to URL : $url; Response Code : $responseCode")
            inputStream.bufferedReader().use {
                // Each response line is a JSON object carrying the token
                it.lines().forEach { line ->
                    val jsonAuth = JSONObject(line)
                    // Each line overwrites the token, so the last line's value is kept. A line
                    // that is not valid JSON, or that has no token, throws.
                    authModel.token = jsonAuth.getString("token")
                }
            }
        }

        return authModel
    }
}
