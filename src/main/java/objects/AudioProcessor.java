/*
 * Pulls 16-bit mono audio from the microphone in fixed 4096-sample blocks on a background thread,
 * estimates each block's pitch, and publishes the block and its frequency through volatile fields.
 * After each block it asks the activity's scope and frequency display to redraw. start must run
 * before stop: start opens the recorder and thread, and stop ends the loop, joins the thread and
 * only then releases the recorder. findFrequency finds a candidate period with difference, and
 * minimumNear refines it.
 */
package objects;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.pelvinix.musictuner.MainActivity;

/**
 * Records the microphone on a thread of its own. After each block it sets data and frequency and
 * makes the activity's Scope and Display redraw.
 */
public class AudioProcessor implements Runnable {

    private static final int SAMPLE_RATE = 44100;
    private static final int BLOCK_SIZE = 4096;
    /** A lag whose normalised difference falls below this is taken as a period. */
    private static final double THRESHOLD = 0.15;

    public volatile short[] data;
    public volatile double frequency;
    public boolean filter;

    private MainActivity activity;
    private AudioRecord record;
    private Thread thread;
    private volatile boolean running;

    public AudioProcessor(MainActivity activity) {
        this.activity = activity;
    }

    public void start() {
        // The buffer is sized in bytes, so BLOCK_SIZE * 2 holds one whole block of 16-bit samples
        // (8192 bytes) even when the platform minimum is smaller.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), BLOCK_SIZE * 2);
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        record.startRecording();
        running = true;
        thread = new Thread(this, "AudioProcessor");
        thread.start();
    }

    public void stop() {
        // Joining before release keeps the loop from calling read on a recorder that has already
        // been released.
        running = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        record.stop();
        record.release();
    }

    @Override
    public void run() {
        while (running) {
            short[] block = new short[BLOCK_SIZE];
            // read may return fewer samples than asked, so it is called repeatedly until the block
            // is full or stop is requested.
            for (int read = 0; read < BLOCK_SIZE && running; ) {
                int count = record.read(block, read, BLOCK_SIZE - read);
                if (count < 0) {
                    return; // the recorder failed
                }
                read += count;
            }
            // frequency is written before data, so a reader that sees a new block through the
            // volatile data field also sees that block's frequency.
            frequency = findFrequency(block);
            data = block;
            // postInvalidate is used because this runs off the UI thread. The null checks cover
            // views the activity has not set yet.
            if (activity.scope != null) {
                activity.scope.postInvalidate();
            }
            if (activity.freqDisplay != null) {
                activity.freqDisplay.postInvalidate();
            }
        }
    }

    /**
     * The pitch of a block by its difference function: the first lag whose cumulative-mean
     * normalised difference falls below THRESHOLD, placed by a parabola through its minimum, then
     * measured again at doubled multiples of the period. 0 when the block has no pitch.
     */
    private static double findFrequency(short[] block) {
        // Subtracting the mean removes any DC offset, which would otherwise make every shifted
        // difference larger.
        int n = block.length;
        double mean = 0;
        for (short sample : block) {
            mean += sample;
        }
        mean /= n;
        double[] x = new double[n];
        boolean silent = true;
        for (int i = 0; i < n; i++) {
            x[i] = block[i] - mean;
            silent &= x[i] == 0;
        }
        // A constant block has every difference equal to zero and so no period, so it returns 0
        // straight away.
        if (silent) {
            return 0;
        }
        // Lags are limited to the periods of the allowed frequency range. The +1 keeps the lowest
        // frequency's period inside the range after integer division.
        int minLag = SAMPLE_RATE / Constants.maxFrequency;
        int maxLag = SAMPLE_RATE / Constants.minFrequency + 1;
        double sum = 0;
        int lag = 0;
        for (int tau = 1; tau <= maxLag && lag == 0; tau++) {
            double d = difference(x, tau);
            sum += d;
            // d * tau < THRESHOLD * sum is d divided by the mean difference so far, compared
            // without a division. For example, with tau 100, sum 200 and d 0.2, 20 < 30, so lag
            // 100 is taken and the loop stops.
            if (tau >= minLag && d * tau < THRESHOLD * sum) {
                lag = tau;
            }
        }
        if (lag == 0) {
            return 0;
        }
        double period = minimumNear(x, lag);
        // Measuring at 2, 4, 8… periods and dividing spreads the interpolation error over many
        // periods. For 432 Hz (period about 102.1) it refines at lags 204, 408, 816 and 1633, then
        // stops because 3266 is not below n / 2 = 2048.
        for (int multiple = 2; multiple * period < n / 2; multiple *= 2) {
            period = minimumNear(x, (int) Math.round(multiple * period)) / multiple;
        }
        return SAMPLE_RATE / period;
    }

    /** The mean squared difference between the block and itself shifted by lag. */
    private static double difference(double[] x, int lag) {
        double sum = 0;
        for (int i = 0; i + lag < x.length; i++) {
            double delta = x[i] - x[i + lag];
            sum += delta * delta;
        }
        // Dividing by the overlap count keeps long lags, which sum fewer terms, comparable with
        // short ones.
        return sum / (x.length - lag);
    }

    /** The lag, to a fraction of a sample, of the difference minimum that lag lies in. */
    private static double minimumNear(double[] x, int lag) {
        // Walks downhill to the right and then to the left until it reaches the bottom of the
        // local dip that contains lag.
        while (difference(x, lag + 1) < difference(x, lag)) {
            lag++;
        }
        while (difference(x, lag - 1) < difference(x, lag)) {
            lag--;
        }
        double before = difference(x, lag - 1);
        double at = difference(x, lag);
        double after = difference(x, lag + 1);
        double curve = before - 2 * at + after;
        // The vertex of the parabola through the three points gives the fractional offset. When
        // the curvature is flat or not positive, the whole-sample lag is returned.
        return curve > 0 ? lag + (before - after) / (2 * curve) : lag;
    }
}
