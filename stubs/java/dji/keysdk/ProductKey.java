// Stand-in for the DJI Mobile SDK v4: the product's keys that the project reads.
package dji.keysdk;

public class ProductKey extends DJIKey {
    public static final String MODEL_NAME = "ModelName";

    private ProductKey(String param) {
        super(param);
    }

    public static ProductKey create(String param) {
        return new ProductKey(param);
    }
}
