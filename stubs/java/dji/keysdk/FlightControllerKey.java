// Stand-in for the DJI Mobile SDK v4: the flight controller's keys that the project reads.
package dji.keysdk;

public class FlightControllerKey extends DJIKey {
    public static final String CONNECTION = "Connection";
    public static final String SERIAL_NUMBER = "SerialNumber";

    private FlightControllerKey(String param) {
        super(param);
    }

    public static FlightControllerKey create(String param) {
        return new FlightControllerKey(param);
    }
}
