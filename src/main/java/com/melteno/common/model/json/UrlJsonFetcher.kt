/*
 * Fetches an HTTPS resource and returns its whole body as a single string, logging through TKLog;
 * a connect or read stall past 5000 ms, or any other exception, makes it return an empty string
 * rather than throw.
 */
package com.melteno.common.model.json

import com.melteno.googlead.common.utils.TKLog
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class UrlJsonFetcher : JsonFetcher {

    companion object {
        /**
         * Both parts are constants, so the tag is joined at compile time into
         * "[Sta]UrlJsonFetcher".
         */
        const val TAG = "[Sta]" + "UrlJsonFetcher"
        const val TIME_OUT_CONNECT = 5000
        const val TIME_OUT_READ = 5000
    }

    override fun fetchJsonFromUrl(url: String): String {
        try {
            val urlConnection =
                FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as HttpsURLConnection
            urlConnection.connectTimeout = TIME_OUT_CONNECT
            urlConnection.readTimeout = TIME_OUT_READ
            TKLog.d(TAG, "fetchJsonFromUrl: $url")
            val bufferedReader = BufferedReader(InputStreamReader(urlConnection.getInputStream()))
            val builder = StringBuilder()

            try {
                var input: String?
                while (bufferedReader.readLine().also { m -> input = m } != null) {
                    builder.append(input)
                }
            } finally {
                bufferedReader.close()
                urlConnection.disconnect()
            }
            return builder.toString()
        } catch (e: java.lang.Exception) {
            TKLog.i(TAG, "fetchJsonFromUrl failed: $url")
            e.printStackTrace()
            return ""
        }
    }
}
