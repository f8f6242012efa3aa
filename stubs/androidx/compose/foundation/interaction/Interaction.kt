// Stand-in for Jetpack Compose foundation (androidx.compose.foundation.interaction).
package androidx.compose.foundation.interaction

import kotlinx.coroutines.flow.Flow

interface Interaction

interface InteractionSource {
    val interactions: Flow<Interaction>
}
