/*
 * Holds one shared PremiumIntegrity reference, which stays null until a caller assigns it.
 */
package integrity

object IntegrityHolder {
    var instance: PremiumIntegrity? = null
}
