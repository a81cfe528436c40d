/*
 * Talks to the sign-in and restore server: call does one HTTP request and returns the body text,
 * and exchangeCode and verifyRestore wrap it and parse the JSON into token results. The token
 * exchange repeats client_id and redirect_uri from these constants.
 */
package com.example.restorecredentialspoc

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal const val CLIENT_ID = "restore-credentials-poc"
internal const val REDIRECT_SCHEME = "restorecredentialspoc"
internal const val REDIRECT_URI = "$REDIRECT_SCHEME://callback"

class ServerClient(private val baseUrl: String) {

  suspend fun exchangeCode(code: String) = JSONObject(call("/token", "grant_type=authorization_code&code=$code" +
    "&client_id=$CLIENT_ID&redirect_uri=$REDIRECT_URI")).tokens()

  suspend fun verifyRestore(responseJson: String) = JSONObject(call("/restore/get/verify", responseJson)).run {
    RestoreVerifyResult(getBoolean("verified"), getString("credential_id"), getString("aaguid"),
      getBoolean("backup_eligible"), getBoolean("backup_state")) to tokens()
  }

  suspend fun call(path: String, body: String? = null, token: String? = null) = withContext(Dispatchers.IO) {
    val c = URL(baseUrl + path).openConnection() as HttpURLConnection
    token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
    body?.let {
      // Setting doOutput turns the request into a POST, while calls without a body stay GET.
      c.doOutput = true
      if (it.startsWith("{")) c.setRequestProperty("Content-Type", "application/json")
      c.outputStream.write(it.toByteArray())
    }
    // Statuses of 400 and up throw, e.g. "HTTP 404 Not Found", before the body is read.
    if (c.responseCode >= 400) error("HTTP ${c.responseCode} ${c.responseMessage}")
    String(c.inputStream.readBytes())
  }

  /**
   * opt gives null for absent keys, so the aaguid and backup fields may be null.
   */
  private fun JSONObject.tokens() = AuthTokenResult(getString("access_token"), getString("refresh_token"), getString("user_id"),
    getString("username"), opt("aaguid") as String?, opt("backup_eligible") as Boolean?, opt("backup_state") as Boolean?)
}
