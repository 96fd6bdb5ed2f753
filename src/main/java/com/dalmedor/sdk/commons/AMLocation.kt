/*
 * Tracks the device's latest coordinates through one shared listener. initLocationManager picks
 * the best enabled provider and, with location permission, subscribes this object.
 * onLocationChanged then overwrites latitude and longitude, and deinitLocationManager
 * unsubscribes. The coordinates read 0.0 until a first fix arrives.
 */
package com.dalmedor.sdk.commons

import android.annotation.SuppressLint
import android.content.Context
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log

class AMLocation : LocationListener {
    private var mLocationManager: LocationManager? = null

    var longitude: Double = 0.0
        private set

    var latitude: Double = 0.0
        private set

    @SuppressLint("MissingPermission")
    fun initLocationManager(context: Context?) {
        Log.e(kTag, "initLocationManager")
        context?.let {
            mLocationManager =
                it.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            mLocationManager?.let {
                // Null when location is switched off, and then no updates are requested.
                val provider = it.getBestProvider(Criteria(), true)
                if (provider != null && context.hasAccessLocationPermission()) {
                    // Updates arrive at most every 1000 ms, and only after a move of at least 10
                    // metres.
                    it.requestLocationUpdates(provider, 1000, 10f, this)
                }
            }
        }
    }

    fun deinitLocationManager() {
        Log.e(kTag, "deinitLocationManager")
        mLocationManager?.let {
            it.removeUpdates(this)
            // Clearing the reference makes a second deinit call a no-op until initLocationManager
            // runs again.
            mLocationManager = null
        }
    }

    override fun onLocationChanged(location: Location?) {
        Log.e(kTag, "onLocationChanged $location")
        // A null location leaves the previous coordinates unchanged.
        location?.let {
            latitude = it.latitude
            longitude = it.longitude
        }
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        Log.e(kTag, "onStatusChanged provider = $provider status = $status")
    }

    override fun onProviderEnabled(provider: String?) {
        Log.e(kTag, "onProviderEnabled provider = $provider")
    }

    override fun onProviderDisabled(provider: String?) {
        Log.e(kTag, "onProviderDisabled provider = $provider")
    }

    companion object {
        val kTag: String = AMLocation::class.java.simpleName
        /**
         * The same object is both the listener that gets registered and the holder whose
         * coordinates are read.
         */
        val shared = AMLocation()
    }
}
