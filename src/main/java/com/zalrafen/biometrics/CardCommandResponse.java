package com.zalrafen.biometrics;

import com.zalrafen.biometrics.Biometrics.ResultCode;

/**
 * Reply to a synchronous card command: the two status words, the response data (null when the
 * card sent none) and the result of the call.
 */
public class CardCommandResponse {
    public final byte sw1;
    public final byte sw2;
    public final byte[] data;
    public final ResultCode resultCode;

    public CardCommandResponse(byte sw1, byte sw2, byte[] data, ResultCode resultCode) {
        this.sw1 = sw1;
        this.sw2 = sw2;
        this.data = data;
        this.resultCode = resultCode;
    }
}
