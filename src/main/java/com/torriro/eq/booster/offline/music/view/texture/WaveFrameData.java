package com.torriro.eq.booster.offline.music.view.texture;

import java.util.Arrays;

/**
 * length waveform samples of a capture, starting at offset.
 */
public final class WaveFrameData {
    public final byte[] bytes;

    public WaveFrameData(byte[] data, int offset, int length) {
        this.bytes = Arrays.copyOfRange(data, offset, offset + length);
    }
}
