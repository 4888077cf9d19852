package app.data

/**
 * Which host RootDetector.getHost returns: the web host, the local web host, the API host, or the
 * host the session cookies belong to (the web host).
 */
enum class ApiUrls {
    WEB,
    WEB_LOCAL,
    API,
    COOKIE
}
