/*
 * Base for models: reading json serialises the current object with pretty-printed Gson each time.
 */
package com.dalmedor.sdk.models

import com.google.gson.Gson
import com.google.gson.GsonBuilder

open class AMObject {
    var json: String = "{}"
        get() {
            val prettyGson: Gson = GsonBuilder().setPrettyPrinting().create()
            return prettyGson.toJson(this)
        }
        private set
}
