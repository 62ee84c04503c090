package com.zalrafen.biometrics;

/**
 * Quality metrics of a fingerprint image, as the service reports them: one text value per
 * metric, in the service's order.
 */
public class FingerQuality {
    public final String[] values;

    private FingerQuality(String[] values) {
        this.values = values;
    }

    /**
     * Copies the array, so later changes to it do not reach the quality.
     */
    public static FingerQuality fromArray(String[] values) {
        return new FingerQuality(values.clone());
    }
}
