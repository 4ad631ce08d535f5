/*
 * Exposes an enabled flag and untyped rule and host lists that an app context may implement.
 */
package integrity

interface ProxyConfig {
    val isEnabled: Boolean
    val rules: List<Any> 
    val hosts: List<Any> 
}
