package com.zalrafen.biometrics;

/**
 * Quality metrics of one iris image, as the service reports them: one integer per metric, in the
 * service's order.
 */
public class IrisQuality {
    public final int[] values;

    private IrisQuality(int[] values) {
        this.values = values;
    }

    /**
     * Copies the array, so later changes to it do not reach the quality.
     */
    public static IrisQuality fromArray(int[] values) {
        return new IrisQuality(values.clone());
    }
}
