// Stand-in for the DJI Mobile SDK v4: a step of the SDK's start.
package dji.sdk.sdkmanager;

public class DJISDKInitEvent {
}
