// Stand-in for Mapbox's style layer type (com.mapbox.maps:android, style extension).
package com.mapbox.maps.extension.style.layers.generated

class FillExtrusionLayer(val layerId: String, val sourceId: String)
