/*
 * Enumerates the three HTTP verbs GET, POST and PUT.
 */
package com.dalmedor.sdk.services

enum class AMMethod {
  GET,
  POST,
  PUT,
}
