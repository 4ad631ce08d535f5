/*
 * Suspending wrapper that calls u on the given O_2 request.
 */
package app.recipebook.ui

import G8.O_2

suspend fun serverRequestCoroutine(request: O_2) {
    request.u()
}
