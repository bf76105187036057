/*
 * Sends one form-encoded POST and keeps the outcome: fields are added with addPost, then init
 * blocks while it writes them and reads the whole reply. An IOException is only printed, which
 * leaves isOK false and getResponse empty.
 */
package com.solriza.sifresiz.Class

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class HttpAppRequester(val url: String) {

    private val posts = ArrayList<String>()
    private var ok = false
    private var response = ""

    fun addPost(name: String, value: String) {
        posts.add(URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"))
    }

    fun init() {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            // Pairs are joined with &, for example username=ali&lang=en.
            connection.outputStream.use { it.write(posts.joinToString("&").toByteArray()) }
            response = connection.inputStream.bufferedReader().use { it.readText() }
            ok = true
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun isOK() = ok

    fun getResponse() = response

    companion object {
        var MY_URL = "http://localhost:8080/"
    }
}
