/*
 * Keeps the screen's fixed texts and small composables as lambda properties of one object, so
 * MainActivity's Screen passes them straight into Compose slots. Each lambda's receiver matches
 * its slot: none for the app bar and the text-field label, LazyItemScope for a list item, RowScope
 * for Button content. The object opts in to ExperimentalMaterial3Api because TopAppBar is
 * experimental in Material3.
 */
package com.example.restorecredentialspoc

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// MainActivityの画面で共有する固定のComposableラムダ
@OptIn(ExperimentalMaterial3Api::class)
object MainActivityComposables {
  internal val title: @Composable () -> Unit = {
    Text("Restore Credentials PoC", fontWeight = FontWeight.Bold)
  }

  /**
   * This must stay below title, because object properties are initialized in
   * declaration order and the title lambda would still be null if it were declared later.
   */
  internal val topBar: @Composable () -> Unit = {
    TopAppBar(
      title = title,
      colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.primaryContainer, titleContentColor = MaterialTheme.colorScheme.onPrimaryContainer)
    )
  }

  /**
   * MainActivityTest finds this field by its leading "Server URL" text, so that prefix must stay.
   */
  internal val serverUrlLabel: @Composable () -> Unit = {
    Text("Server URL (\u30a8\u30df\u30e5\u30ec\u30fc\u30bf\u306f 10.0.2.2)")
  }

  /**
   * The LazyItemScope receiver means this can only be used as item content inside a lazy list.
   */
  internal val actionsHeader: @Composable LazyItemScope.() -> Unit = {
    Text("\u691c\u8a3c\u30a2\u30af\u30b7\u30e7\u30f3", fontSize = 16.sp, fontWeight = FontWeight.Bold)
  }

  /**
   * The RowScope receiver matches the content slot of Material3 Button, which lays out its
   * children in a Row.
   */
  internal val signInLabel: @Composable RowScope.() -> Unit = {
    Text("\ud83d\udd11 1. OIDC\u30ed\u30b0\u30a4\u30f3 (AuthTab + \u30d1\u30b9\u30ad\u30fc)")
  }

  /**
   * The "n. " number in each label is how MainActivityTest's button(n) finds it. It also follows
   * the order of the actions list in Screen, so the two must change together.
   */
  internal val createRestoreKeyLabel: @Composable RowScope.() -> Unit = {
    Text("\ud83d\udee1\ufe0f 2. Restore Credential\u518d\u4f5c\u6210 (\u624b\u52d5)")
  }

  internal val callServiceLabel: @Composable RowScope.() -> Unit = {
    Text("\ud83c\udf10 3. \u4fdd\u8b77\u30b5\u30fc\u30d3\u30b9\u547c\u3073\u51fa\u3057 (\u30c8\u30fc\u30af\u30f3\u5229\u7528)")
  }

  internal val eraseLocalStateLabel: @Composable RowScope.() -> Unit = {
    Text("\ud83d\udcf1 4. \u65b0\u7aef\u672b\u79fb\u884c\u30b7\u30df\u30e5\u30ec\u30fc\u30b7\u30e7\u30f3 (\u30ed\u30fc\u30ab\u30eb\u6d88\u53bb)")
  }

  /**
   * Step 5 signs in with the restore key and needs no access token, which is why it still works
   * after step 4 has erased the local state.
   */
  internal val restoreLabel: @Composable RowScope.() -> Unit = {
    Text("\u26a1 5. Restore Credential\u3067\u5fa9\u65e7 (Zero-Tap)")
  }

  internal val signOutLabel: @Composable RowScope.() -> Unit = {
    Text("\ud83d\udeaa 6. \u30b5\u30a4\u30f3\u30a2\u30a6\u30c8 (Restore Key\u524a\u9664)")
  }
}
