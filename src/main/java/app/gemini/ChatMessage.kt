/*
 * Holds one chat row's text and an alignment flag; the adapter right-aligns rows whose flag is 0.
 */
package app.gemini

class ChatMessage(val chatText: String, val alignment: Int)
