/*
 * Plain product record of three string fields, with a suffixed display value and a joined name,
 * value and id string.
 */
package com.dalmedor.sdk.models

class AMProduct {
    var productName: String = ""
    var productId: String = ""
    var productValue: String = ""
    //Custom
    var productValueString: String = ""
        get() {
            // Recomputed on each read, so it tracks later changes to productValue.
            return this.productValue + " vnđ"
        }

    override fun toString(): String {
        return "${this.productName} - ${this.productValue} - ${this.productId}"
    }
}
