/*
 * Names the states a network connection can be reported in.
 */
package app.state

enum class ConnectivityAvailability {
  UNKNOWN,
  AVAILABLE,
  LOST,
  UNAVAILABLE
}
