/*
 * Renders a list of greetings from a view model's UI state. The stateful MainScreen collects
 * uiState and branches on it: it shows nothing while loading, an error text with the throwable's
 * message on failure, or the data handed to the stateless overload. That overload draws one
 * Greeting per string. The previews render the stateless parts with fixed data inside the app
 * theme.
 */
package com.example.restorecredentialspoc.ui.main

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation3.runtime.NavKey
import com.example.restorecredentialspoc.data.DefaultDataRepository
import com.example.restorecredentialspoc.theme.RestoreCredentialsPoCTheme

/**
 * Unless a caller supplies one, the view model comes from a factory that builds
 * MainScreenViewModel over DefaultDataRepository.
 */
@Composable
fun MainScreen(
    onItemClick: (NavKey) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: MainScreenViewModel = viewModel<MainScreenViewModel>(factory = viewModelFactory {initializer { MainScreenViewModel(DefaultDataRepository()) }})
) {
    // Collection runs only while the lifecycle is at least STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Binding to a local val enables smart casts, which the delegated uiState does not allow.
    when (val result = uiState) {
        MainScreenUiState.Loading -> {}
        is MainScreenUiState.Error -> Text("Error loading data: ${result.throwable.message}")
        is MainScreenUiState.Success -> MainScreen(result.data, modifier)
    }
}

@Composable
fun MainScreen(data: List<String>, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        // An empty list yields an empty Column.
        for (name in data) {
            Greeting(
                name = name
            )
        }
    }
}

@Composable
fun Greeting(name: String, modifier: Modifier = Modifier) {
    Text(
        text = "Hello $name!",
        modifier = modifier
    )
}

@Preview(showBackground = true)
@Composable
fun MainScreenPreview() {
    RestoreCredentialsPoCTheme {
        Greeting("Android")
    }
}

@Preview(
    showBackground = true,
    name = "Portrait",
    device = "spec:width=360dp,height=640dp,dpi=240",
    showSystemUi = true
)
@Composable
fun MainScreenPortraitPreview() {
    RestoreCredentialsPoCTheme {
        // innerPadding keeps the list clear of the Scaffold's system insets.
        Scaffold { innerPadding ->
            MainScreen(
                listOf("Android", "Australia", "China", "Russia"),
                Modifier.padding(innerPadding)
            )
        }
    }
}
