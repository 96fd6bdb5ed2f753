package com.dalmedor.sdk.services

import com.dalmedor.sdk.commons.sha1

/**
 * Filled by Gson from the config asset. Setting username or hostname has no visible effect, since
 * their getters ignore stored values.
 */
class AMAliveSdk {
  internal var api_url: String = ""
  internal var game: String = ""
  internal var contentProvider: String = ""
  internal var partner_username: String = ""
  // The exposed username is always the SHA-1 of the partner username
  var username: String = ""
    get() = partner_username.sha1()
  var password: String = ""
  internal var privatekey: String = ""
  // The host is derived from the API URL
  var hostname: String = ""
    get() = api_url.replace("https://", "")
}
