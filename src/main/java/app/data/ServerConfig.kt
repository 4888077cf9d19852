package app.data

/**
 * The hosts the app talks to. The system property "dralalia.server" (host:port) points every one
 * of them at another server, such as a stand-in on this machine.
 */
enum class ServerConfig(webHost: String, webLocalHost: String, apiHost: String) {
    SERVICE("front.cafe.example", "front.cafe.example", "app.example");

    val webHost: String = System.getProperty("dralalia.server") ?: webHost
    val webLocalHost: String = System.getProperty("dralalia.server") ?: webLocalHost
    val apiHost: String = System.getProperty("dralalia.server") ?: apiHost
}
