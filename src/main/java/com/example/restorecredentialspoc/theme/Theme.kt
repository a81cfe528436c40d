/*
 * Applies MaterialTheme with its default colours, typography and shapes to the content.
 */
package com.example.restorecredentialspoc.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun RestoreCredentialsPoCTheme(content: @Composable () -> Unit) = MaterialTheme(content = content)
