// Stand-in for the QuataNex WSQ codec library: the codec is not available here, so encoding and
// decoding give null, the result its callers treat as a failed conversion.
package com.quatanex.wsqlib;

public class wsqInterface {

    public wsqInterface() {
    }

    public byte[] wsqEncode(byte[] image, int width, int height, int depth, int ppi, float bitRate) {
        return null;
    }

    public byte[] wsqDecode(byte[] wsq) {
        return null;
    }
}
