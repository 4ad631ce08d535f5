/*
 * Mutable label and value pair, with fields exposed directly to Java.
 */
package app.recipebook.ui

class KeyValue {
    @JvmField var label: String? = null
    @JvmField var value: String? = null
}
