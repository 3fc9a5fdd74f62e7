/*
 * Tracks whether the device's default network offers validated internet access and exposes that as
 * a StateFlow. The flow is seeded from a direct check at construction, then kept current by the
 * callback once start() registers it, until stop() unregisters it. Loss and capability changes
 * re-query the active network, while onAvailable sets true at once.
 */
package com.example.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class NetworkMonitor(context: Context) {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Declared after connectivityManager because currentStatus reads it during initialization.
     */
    private val _isOnline = MutableStateFlow(currentStatus())
    val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            _isOnline.value = true
        }

        override fun onLost(network: Network) {
            // Re-check — another network may still be active
            _isOnline.value = currentStatus()
        }

        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            _isOnline.value = currentStatus()
        }
    }

    /**
     * Online needs both the internet and validated capabilities; with no active network or no
     * capabilities it reports false.
     */
    private fun currentStatus(): Boolean {
        val network = connectivityManager.activeNetwork ?: return false
        val caps = connectivityManager.getNetworkCapabilities(network) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    fun start() {
        try {
            connectivityManager.registerDefaultNetworkCallback(callback)
        } catch (_: Exception) {
            // Registration failed: fall back to a one-off status check
            _isOnline.value = currentStatus()
        }
    }

    fun stop() {
        try {
            connectivityManager.unregisterNetworkCallback(callback)
        } catch (_: Exception) {}
    }
}
