/*
 * Maps the repository flow to UI states, collected eagerly: Loading until the first list arrives,
 * Success for each list, and Error if the flow throws.
 */
package com.example.restorecredentialspoc.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.restorecredentialspoc.data.DefaultDataRepository
import kotlinx.coroutines.flow.*

class MainScreenViewModel(repository: DefaultDataRepository) : ViewModel() {
  val uiState: StateFlow<MainScreenUiState> = repository.data.map<_, MainScreenUiState>(MainScreenUiState::Success)
    .catch { emit(MainScreenUiState.Error(it)) }
    .stateIn(viewModelScope, SharingStarted.Eagerly, MainScreenUiState.Loading)
}
