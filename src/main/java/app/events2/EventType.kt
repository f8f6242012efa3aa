package app.events2

/**
 * The kinds of events. value is the type name sent with the event, label names it in messages
 * and tag in logs. SdkClient.sendEvent routes by ordinal: ERROR (1) goes unsigned, DEVICE_INFO
 * (2) as a collector event and SCREEN (3) as a screen event; keep that order.
 */
enum class EventType(val value: String, val label: String) {
    BATCH("batch", "Batch"),
    ERROR("error", "Error"),
    DEVICE_INFO("deviceInfo", "DeviceInfo"),
    SCREEN("screen", "Screen"),
    CLIPBOARD("clipboard", "Clipboard"),
    CPU_INFO("cpuInfo", "CpuInfo"),
    DISPLAY("display", "Display"),
    LOCATION("location", "Location"),
    MEDIA_CODECS("mediaCodecs", "MediaCodecs"),
    MOTION_GESTURE("motionGesture", "MotionGesture"),
    NAVIGATION("navigation", "Navigation"),
    NETWORK("network", "Network"),
    NETWORK_CONF("networkConf", "NetworkConf"),
    SYSTEM_INTEGRITY("systemIntegrity", "SystemIntegrity"),
    REFERRER("referrer", "Referrer"),
    SERVICE_FOUND("serviceFound", "ServiceFound"),
    CONNECTIVITY("connectivity", "Connectivity"),
    STARTUP("startup", "Startup"),
    LAUNCH("launch", "Launch"),
    INIT("init", "Init"),
    CONTEXT("context", "Context"),
    ENVIRONMENT("environment", "Environment"),
    SETTINGS("settings", "Settings"),
    STATUS("status", "Status"),
    PROFILE("profile", "Profile"),
    STATE("state", "State"),
    SNAPSHOT("snapshot", "Snapshot");

    val tag: String get() = value
}
