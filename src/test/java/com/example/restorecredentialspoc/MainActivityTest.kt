/*
 * Drives MainActivity under Robolectric against a local PocServer, tapping numbered buttons and
 * waiting up to five seconds for the expected text. Sign-in is finished by hand: the Auth Tab
 * intent's URL is requested from the server with a username added, and its Location redirect is
 * fed back as the activity result. The last test shows MainScreen with the default repository and
 * then with a failing one.
 */
package com.example.restorecredentialspoc

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.example.restorecredentialspoc.data.DefaultDataRepository
import com.example.restorecredentialspoc.ui.main.*
import java.net.URL
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.PocServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @get:Rule val rule = createAndroidComposeRule<MainActivity>()
  private val server = PocServer()

  @After fun stop() = server.close()

  private fun button(n: Int) = rule.onNode(hasClickAction() and hasText("$n. ", true))

  private fun await(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text, true).fetchSemanticsNodes().isNotEmpty() }

  private fun tap(n: Int, expected: String) = button(n).performClick().let { await(expected) }

  private fun signIn(resultCode: Int, user: String, expected: String) {
    rule.onNode(hasSetTextAction()).performTextReplacement(server.url)
    tap(1, "Signing in")
    val started = shadowOf(rule.activity).nextStartedActivityForResult.intent
    // Reading Location from the server's 302 gives the custom-scheme redirect URI with its code
    // and state.
    val redirect = URL("${started.data}&username=$user").openConnection().getHeaderField("Location")
    shadowOf(rule.activity).receiveResult(started, resultCode, Intent.parseUri(redirect, 0))
    await(expected)
  }

  @Test fun startShowsTheScreen() {
    rule.onNodeWithText("Restore Credentials PoC").assertIsDisplayed()
    rule.onNodeWithText("Server URL", true).assertIsDisplayed()
    for (n in 1..6) button(n).assertIsDisplayed()
  }

  @Test fun signInCallsTheServiceUntilLocalErase() {
    signIn(Activity.RESULT_CANCELED, "alice", "Sign-in cancelled")
    signIn(Activity.RESULT_OK, "alice", "Signed in as alice")
    tap(3, "Hello alice")
    // No context serves paths under /none, so the protected call gets a 404 while the session is
    // still held.
    rule.onNode(hasSetTextAction()).performTextReplacement(server.url + "/none")
    tap(3, "HTTP 404")
    tap(4, "Local sign-in state erased")
    tap(3, "Not signed in")
  }

  @Test fun restoreKeySignsTheUserInAgainUntilSignOut() {
    signIn(Activity.RESULT_OK, "bob", "Signed in as bob")
    tap(2, "Restore key registered for bob")
    tap(4, "Local sign-in state erased")
    // Restore sends no access token, so it works after the erase, using the key created in step 2.
    tap(5, "verified=true")
    await("backup eligible true, backup state true")
    tap(3, "Hello bob")
    tap(6, "restore key deleted")
    tap(5, "No restore key")
  }

  @Test fun mainScreenShowsTheRepositoryOrItsError() {
    rule.runOnUiThread { rule.activity.setContent { MainScreen(onItemClick = {}) } }
    for (name in runBlocking { DefaultDataRepository().data.first() }) rule.onNodeWithText("Hello $name!").assertIsDisplayed()
    val failing = object : DefaultDataRepository() {
      // A flow that throws on collection sends the view model to its Error state.
      override val data = flow<List<String>> { throw Exception("offline") }
    }
    rule.runOnUiThread { rule.activity.setContent { MainScreen({}, viewModel = MainScreenViewModel(failing)) } }
    rule.onNodeWithText("Error loading data: offline").assertIsDisplayed()
  }
}
