/*
 * Carries one flag saying whether the network is connected.
 */
package com.garmelix.app.Moudle.net;

public class NetworkChangeEvent {
    public boolean isConnected;

    public NetworkChangeEvent(boolean isConnected) {
        this.isConnected = isConnected;
    }
}
