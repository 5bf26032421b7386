/*
 * Keeps one process-wide connectivity state behind LiveData. initialize stores the
 * ConnectivityManager, checkNetwork publishes a first value from the active network, and
 * registerNetworkCallback then keeps the value current from default-network callbacks. initialize
 * must run first: while cm is null, checkNetwork publishes false and registerNetworkCallback
 * registers nothing. isNetworkAvailable is a one-off check that fetches its own manager and does
 * not depend on that order.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Watches the device's connection through ConnectivityManager and publishes it as [isConnected].
 */
object NetworkUtils {

    var cm: ConnectivityManager? = null
    /**
     * Holds the most recently created callback; each call to registerNetworkCallback replaces it.
     */
    var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Private and mutable, so only this object writes it, while outside code observes the
     * read-only isConnected. It holds no value until checkNetwork or a callback sets one.
     */
    private val connected = MutableLiveData<Boolean>()
    val isConnected: LiveData<Boolean> get() = connected

    fun initialize(context: Context) {
        cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /** Publishes the current state once, before any callback arrives. */
    fun checkNetwork() {
        // This uses setValue, so it must be called on the main thread; with no manager the
        // published value is false.
        connected.value = cm?.let { hasConnection(it) } ?: false
    }

    fun registerNetworkCallback() {
        val callback = object : ConnectivityManager.NetworkCallback() {
            // Callbacks arrive on a ConnectivityManager thread, so the value is posted.
            override fun onAvailable(network: Network) = connected.postValue(true)
            override fun onLost(network: Network) = connected.postValue(false)
        }
        // The callback tracks the default network, so onLost fires when that network goes, and
        // onAvailable fires when a new default arrives.
        cm?.registerDefaultNetworkCallback(callback)
        networkCallback = callback
    }

    fun isNetworkAvailable(context: Context): Boolean =
        hasConnection(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

    private fun hasConnection(manager: ConnectivityManager): Boolean {
        // Either lookup can come back null, for example when there is no default network; both
        // cases count as not connected.
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return false
        // Only Wi-Fi, cellular and Ethernet count, so a network carried only by another transport,
        // such as Bluetooth, reads as not connected.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }
}
