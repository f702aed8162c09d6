/*
 * A fake recorder source that writes a sum of sines at 44100 Hz into each read request. It then
 * sleeps for as long as that audio would last, so the processor thread runs at about real-time
 * pace.
 */
package com.pelvinix.musictuner;

import org.robolectric.shadows.ShadowAudioRecord;

/** The tests' microphone: the sum of the given tones, or silence, delivered at real-time pace. */
class Microphone implements ShadowAudioRecord.AudioRecordSource {

    private final double[] frequencies;
    /**
     * The counter runs on across calls, so the tones keep their phase from one read to the next.
     */
    private long sample;

    /** Each frequency is played at half the amplitude of the one before it. */
    Microphone(double... frequencies) {
        this.frequencies = frequencies;
    }

    @Override
    public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
        for (int i = offset; i < offset + size; i++, sample++) {
            double value = 0;
            for (int k = 0; k < frequencies.length; k++) {
                // The amplitudes are 8000, 4000, 2000 and so on, so three tones peak at most at
                // 14000, which fits in a short.
                value += (8000 >> k) * Math.sin(2 * Math.PI * frequencies[k] * sample / 44100);
            }
            data[i] = (short) value;
        }
        try {
            // For example, a 4096-sample read sleeps 92 ms.
            Thread.sleep(size * 1000L / 44100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return size;
    }
}
