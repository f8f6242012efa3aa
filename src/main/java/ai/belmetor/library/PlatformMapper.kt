package ai.belmetor.library

import ai.belmetor.library.map.Mapper

/**
 * Maps a platform name to its numeric code, falling back to the pair's own value.
 */
class PlatformMapper : Mapper<Pair<String, Int>, Int> {
    override fun map(from: Pair<String, Int>): Int {
        // Names match exactly and case matters; any other name returns the pair's second value,
        // e.g. ("flutter", 3) gives 3.
        return when (from.first) {
            "FLUTTER" -> 8
            "RN" -> 4
            "XAMARIN" -> 5
            "CORDOVA" -> 6
            "UNITY" -> 7
            "ANDROID" -> 2
            else -> from.second
        }
    }
}
