package app.pixel

import app.network.request.Request

/** An analytics pixel: a GET of url with the client's headers, whose answer is not read. */
class PixelRequest(url: String, headers: Map<String, String>) : Request(url, headers)
