// Stand-in for the DJI Mobile SDK v4: an error with its description.
package dji.common.error;

public class DJIError {
    private final String description;

    public DJIError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
