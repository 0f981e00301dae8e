package com.qx.wz.dj.rtcm;

import java.util.Arrays;

/**
 * A piece of the RTCM correction stream.
 */
public class RtcmSnippet {
    private final byte[] data;

    public RtcmSnippet(byte[] buffer, int offset, int size) {
        data = Arrays.copyOfRange(buffer, offset, offset + size);
    }

    public byte[] getData() {
        return data;
    }
}
