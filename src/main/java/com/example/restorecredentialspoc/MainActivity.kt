/*
 * Runs a one-screen Compose demo whose buttons step through Auth Tab sign-in, restore-key
 * creation, a protected call, a local erase, a restore and sign-out. Each button goes through
 * perform, which runs the suspend action on lifecycleScope and shows its text, or the error, in
 * message. signIn only opens the Auth Tab. The launcher registered in onCreate passes the redirect
 * to finishSignIn, which exchanges the code. signedIn sets auth, accessToken requires it and
 * eraseLocalState clears it.
 */
package com.example.restorecredentialspoc

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.browser.auth.AuthTabIntent
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.example.restorecredentialspoc.theme.RestoreCredentialsPoCTheme
import java.util.UUID
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
  private var serverUrl by mutableStateOf("")
  private var message by mutableStateOf("")
  private var auth: AuthTokenResult? = null
  /**
   * Compared in finishSignIn, so a redirect with any other state is refused, including one sent
   * before the activity was recreated.
   */
  private val state = UUID.randomUUID().toString()
  private lateinit var authTab: ActivityResultLauncher<Intent>
  private val restoreCredentials by lazy { RestoreCredentialManager(this) }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Launchers must be registered before the activity starts. Routing the result through perform
    // shows it like a button's outcome.
    authTab = AuthTabIntent.registerActivityResultLauncher(this) { perform { finishSignIn(it) } }
    setContent { RestoreCredentialsPoCTheme { Screen() } }
  }

  @Composable
  private fun Screen() = with(MainActivityComposables) {
    val actions = listOf(signInLabel to ::signIn, createRestoreKeyLabel to ::createRestoreKey, callServiceLabel to ::callService,
      eraseLocalStateLabel to ::eraseLocalState, restoreLabel to ::restore, signOutLabel to ::signOut)
    Scaffold(topBar = topBar) { padding ->
      LazyColumn(Modifier.padding(padding).padding(16.dp)) {
        item { OutlinedTextField(serverUrl, { serverUrl = it }, label = serverUrlLabel) }
        item(content = actionsHeader)
        items(actions) { (label, action) -> Button({ perform(action) }, content = label) }
        item { Text(message) }
      }
    }
  }

  private fun perform(action: suspend () -> String) {
    // Any Exception becomes "Error: " plus its message, or plus its toString when the message is
    // null.
    lifecycleScope.launch { message = try { action() } catch (e: Exception) { "Error: ${e.message ?: e}" } }
  }

  private fun server() = ServerClient(serverUrl)

  private fun accessToken() = auth?.accessToken ?: error("Not signed in")

  private fun signedIn(result: AuthTokenResult) = with(result) {
    auth = this
    "Signed in as $username ($userId)" + (aaguid?.let { ", aaguid $it, backup eligible $backupEligible, backup state $backupState" } ?: "")
  }

  private suspend fun signIn(): String {
    AuthTabIntent.Builder().build().launch(authTab, Uri.parse("$serverUrl/authorize?response_type=code&scope=openid" +
      "&client_id=$CLIENT_ID&redirect_uri=$REDIRECT_URI&state=$state"), REDIRECT_SCHEME)
    return "Signing in"
  }

  private suspend fun finishSignIn(result: AuthTabIntent.AuthResult): String {
    val uri = result.resultUri
    // Throws unless the result is RESULT_OK and the state matches the one signIn sent.
    check(result.resultCode == AuthTabIntent.RESULT_OK && uri?.getQueryParameter("state") == state) { "Sign-in cancelled or refused: $uri" }
    return signedIn(server().exchangeCode(uri.getQueryParameter("code") ?: error("No code in $uri")))
  }

  private suspend fun createRestoreKey(): String {
    val token = accessToken()
    val response = restoreCredentials.createRestoreCredential(server().call("/restore/create/options", token = token)).getOrThrow()
    return server().call("/restore/create/verify", response, token)
  }

  private suspend fun callService() = server().call("/api/protected", token = accessToken())

  private suspend fun eraseLocalState() = "Local sign-in state erased".also { auth = null }

  private suspend fun restore(): String {
    // No access token is sent here: the options go to restoreCredentials, its response goes to
    // verifyRestore, and the returned tokens sign the user in again.
    val (verified, tokens) = server().verifyRestore(restoreCredentials.getRestoreCredential(server().call("/restore/get/options")).getOrThrow())
    return "$verified\n" + signedIn(tokens)
  }

  /**
   * eraseLocalState runs only after getOrThrow returns. If clearing the key fails, the exception
   * skips it and auth stays set.
   */
  private suspend fun signOut() = restoreCredentials.clearRestoreCredential().getOrThrow().let { eraseLocalState() + ", restore key deleted" }
}
