/*
 * Holds the current InitState in one process-wide StateFlow that starts at UNINITIALIZED; setting
 * a state equal to the current one emits nothing new.
 */
package integrity

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

object InitStateStore {
    val stateFlow = MutableStateFlow(InitState.UNINITIALIZED)

    fun setState(newState: InitState) {
        stateFlow.update { newState }
    }
}
