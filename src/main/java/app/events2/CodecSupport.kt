package app.events2

/**
 * Which of the codec flags the running Android can report: vendor, hardware acceleration and
 * software-only need API 29.
 */
class CodecSupport
