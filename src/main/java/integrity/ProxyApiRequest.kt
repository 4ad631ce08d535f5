/*
 * Pairs a request URL with its headers, which LinkedHashMap keeps in insertion order.
 */
package integrity

data class ProxyApiRequest (
    val url: String,
    val headers: LinkedHashMap<String, String>,
)
