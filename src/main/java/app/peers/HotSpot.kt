package app.peers

/**
 * A running hotspot: the Wi-Fi Direct group's network name and passphrase.
 */
data class HotSpot(val name: String, val password: String)
