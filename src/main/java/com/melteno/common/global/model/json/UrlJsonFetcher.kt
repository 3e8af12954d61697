/*
 * Downloads the body of an HTTPS URL as one string, with 5000 ms connect and read timeouts,
 * logging the URL under the GlobalTrack tag; any failure returns an empty string instead of
 * throwing.
 */
package com.melteno.common.global.model.json

import android.util.Log
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class UrlJsonFetcher : JsonFetcher {

    companion object {
        const val TAG = "GlobalTrack"
        const val TIME_OUT_CONNECT = 5000
        const val TIME_OUT_READ = 5000
    }

    override fun fetchJsonFromUrl(url: String): String {
        try {
            val urlConnection =
                FirebasePerfUrlConnection.instrument(URL(url).openConnection()) as HttpsURLConnection
            urlConnection.connectTimeout = TIME_OUT_CONNECT
            urlConnection.readTimeout = TIME_OUT_READ
            Log.d(TAG, "fetchJsonFromUrl: $url")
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
            Log.i(TAG, "fetchJsonFromUrl failed: $url")
            e.printStackTrace()
            return ""
        }
    }
}
