/*
 * Offers a fixed four-name list as a one-value Flow, which tests override.
 */
package com.example.restorecredentialspoc.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

open class DefaultDataRepository {
  open val data: Flow<List<String>> = flowOf(listOf("Android", "Australia", "China", "Russia"))
}
