/**
 * Background loop that runs until stopRequested is set. On each pass it pumps each non-null
 * AudioMixer in the two channel slots, sleeps 10 ms, then polls toolkit tasks. running is true
 * while the loop is live. It is false once the loop ends normally or after an exception has been
 * reported.
 */
public class ChannelUpdater implements Runnable {

    volatile AudioMixer[] channels = new AudioMixer[2];
    volatile boolean running;
    volatile boolean stopRequested = false;
    static byte unusedMarker;
    Toolkit toolkit;

    ChannelUpdater() {
        this.running = false;
    }

    @Override
    public void run() {
        this.running = true;

        try {
            while (!this.stopRequested) {
                for (int index = 0; index < 2; ++index) {
                    AudioMixer mixer = this.channels[index];
                    if (null != mixer) {
                        mixer.pump(2074826229);
                    }
                }

                Utilities.sleep(10L);
                Utilities.pollTasks(this.toolkit, null, -516453963);
            }
        } catch (Exception exception) {
            Utilities.reportError(null, exception, 1611781199);
            this.running = false;
            return;
        }

        this.running = false;
    }
}
