package dji.sdk.djinetworkrtkhelper;

/**
 * Listener that DJIRTKOptions carries for the network-RTK helper.
 */
public interface DJINetworkRTKListener {
}
