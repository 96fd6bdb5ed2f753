/*
 * Wraps a mutable product list, empty until filled, as an AMObject.
 */
package com.dalmedor.sdk.models

import java.util.ArrayList

class AMProductList : AMObject() {
    var list = ArrayList<AMProduct>()
}
