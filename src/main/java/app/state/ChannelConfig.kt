package app.state

/**
 * Settings of the SDK's notice channel; it has none of its own yet.
 */
class ChannelConfig
