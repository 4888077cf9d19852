package app.data

/**
 * URL patterns of the service, built from ServerConfig's hosts (a host may carry a port).
 */
object UrlPatterns {

    private val webHosts = listOf(ServerConfig.SERVICE.webHost, ServerConfig.SERVICE.webLocalHost)
        .distinct().joinToString("|") { Regex.escape(it) }

    private val serviceHosts = listOf(
        ServerConfig.SERVICE.webHost, ServerConfig.SERVICE.webLocalHost, ServerConfig.SERVICE.apiHost
    ).distinct().joinToString("|") { Regex.escape(it) }

    /** The main page of the web service: the host root, with or without a trailing slash, query or fragment. */
    val MAIN_PAGE_REGEX = Regex("^https?://($webHosts)/?([?#].*)?$", RegexOption.IGNORE_CASE)

    /** Any page of the web host. */
    val DIRECT_LINK_REGEX = Regex("^https?://($webHosts)([/?#].*)?$", RegexOption.IGNORE_CASE)

    /** Any page of the service's hosts or their subdomains. */
    val FALLBACK_LINK_REGEX = Regex("^https?://([A-Za-z0-9-]+\\.)*($serviceHosts)([/?#].*)?$", RegexOption.IGNORE_CASE)
}
