// Stand-in for Mapbox's style atmosphere (com.mapbox.maps:android, style extension).
package com.mapbox.maps.extension.style.atmosphere.generated

class Atmosphere
