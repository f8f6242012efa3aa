// Stand-in for Braze's message channel enum (com.braze:android-sdk-base).
package com.braze.enums

enum class Channel { PUSH, INAPP_MESSAGE, NEWS_FEED, CONTENT_CARD, UNKNOWN }
