package com.zalrafen.biometrics;

/**
 * Quality metrics of a face image, as the service reports them: one value per metric, in the
 * service's order.
 */
public class FaceQuality {
    public final double[] values;

    private FaceQuality(double[] values) {
        this.values = values;
    }

    /**
     * Copies the array, so later changes to it do not reach the quality.
     */
    public static FaceQuality fromArray(double[] values) {
        return new FaceQuality(values.clone());
    }
}
