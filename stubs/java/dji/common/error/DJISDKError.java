// Stand-in for the DJI Mobile SDK v4: the results of app registration. The stand-in holds no SDK
// key, so it only ever answers REGISTRATION_REFUSED.
package dji.common.error;

public class DJISDKError extends DJIError {
    public static final DJISDKError REGISTRATION_SUCCESS = new DJISDKError("Registration success");
    public static final DJISDKError REGISTRATION_REFUSED =
            new DJISDKError("Registration refused: the SDK stand-in has no app key");

    private DJISDKError(String description) {
        super(description);
    }
}
