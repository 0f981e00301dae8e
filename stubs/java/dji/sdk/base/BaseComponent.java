// Stand-in for the DJI Mobile SDK v4: a component of the drone whose connectivity its listener
// follows. setConnected is the stand-in's own: the caller plays the device.
package dji.sdk.base;

public class BaseComponent {
    private volatile boolean connected = true;
    private volatile ComponentListener listener;

    public interface ComponentListener {
        void onConnectivityChange(boolean isConnected);
    }

    public void setComponentListener(ComponentListener listener) {
        this.listener = listener;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        ComponentListener current = listener;
        if (current != null) {
            current.onConnectivityChange(connected);
        }
    }
}
