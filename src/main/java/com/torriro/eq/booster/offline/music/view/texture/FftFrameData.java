package com.torriro.eq.booster.offline.music.view.texture;

import java.util.Arrays;

/**
 * length bytes of an FFT capture, starting at offset.
 */
public final class FftFrameData {
    public final byte[] bytes;

    public FftFrameData(byte[] data, int offset, int length) {
        this.bytes = Arrays.copyOfRange(data, offset, offset + length);
    }
}
