/*
 * Term content and id, with a shared instance that update() replaces, ignoring null.
 */
package com.dalmedor.sdk.models

class AMTerm : AMObject() {
    companion object {
        var shared: AMTerm = AMTerm()
            private set

        fun update(term: AMTerm?) {
            term?.let {
                shared = it
            }
        }
    }

    var content = ""
    var id: Int = 0
}
