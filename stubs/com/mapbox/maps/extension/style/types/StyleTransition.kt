// Stand-in for Mapbox's style property transition (com.mapbox.maps:android, style extension).
package com.mapbox.maps.extension.style.types

class StyleTransition(val duration: Long, val delay: Long)
