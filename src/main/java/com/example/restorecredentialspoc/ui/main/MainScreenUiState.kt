/*
 * The sealed interface makes the when over these states exhaustive.
 */
package com.example.restorecredentialspoc.ui.main

sealed interface MainScreenUiState {
    data class Success(val data: List<String>) : MainScreenUiState
    data class Error(val throwable: Throwable) : MainScreenUiState
    object Loading : MainScreenUiState
}
