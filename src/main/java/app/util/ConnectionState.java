/*
 * Lists seven connection states as plain constants with no data or behavior.
 */
package app.util;

public enum ConnectionState {
    OFFLINE,
    CONNECTING,
    ONLINE,
    DISCONNECTING,
    DISCONNECTED,
    RECONNECT_NETWORK,
    RECONNECT_DELAYED;
}
