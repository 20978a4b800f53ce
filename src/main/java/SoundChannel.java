/*
 * AudioMixer that forwards every operation to one static SoundSink, naming its channel by
 * channelId. The attach-style calls pass the component, a scaled sampleRate and the stereo
 * setting. The open-style calls reject values above 32768 before opening. Other calls map to the
 * sink's fill, flush, close and bufferedFrames. The sink is static, so constructing any channel
 * replaces the sink that all instances use.
 */
import java.awt.Component;

public class SoundChannel extends AudioMixer {

    int channelId;
    static SoundSink device;


    @Override
    void start() {
        device.flush(channelId, (byte) 1);
    }

    @Override
    void attach(Component component) throws Exception {
        // sampleRate is multiplied by a constant before it reaches the sink; redraw and paint use
        // different factors.
        device.attach(component, this.sampleRate * 1548144289, AudioSettings.stereo, -1136173707);
    }

    /**
     * Same check and open as setPitch, setBalance and open; only the ignored byte differs.
     */
    void setFrequency(int value) throws Exception {
        if (value > 32768) {
            throw new IllegalArgumentException();
        } else {
            device.open(this.channelId, value, (byte) 113);
        }
    }

    @Override
    int getCapacity() {
        // Reports the sink's buffered frame count for this channel, like getPlayPosition.
        return device.bufferedFrames(this.channelId, 1137861106);
    }

    @Override
    void step() {
        // Passes the inherited buffer to the sink for this channel; startPlayback and restart do
        // the same.
        device.fill(this.channelId, buffer, (byte) 0);
    }

    @Override
    void reset() {
        device.close(this.channelId, 632341725);
    }

    void releaseNow() {
        device.flush(this.channelId, (byte) 1);
    }

    void redraw(Component component) throws Exception {
        device.attach(component, this.sampleRate * -1878255478, AudioSettings.stereo, -2045477957);
    }


    /**
     * Takes a new sink from the toolkit and stores it in the static field shared by every channel.
     */
    SoundChannel(Toolkit toolkit, int channelId) {
        device = toolkit.createSoundSink((byte) 111);
        this.channelId = channelId;
    }


    void setPitch(int value) throws Exception {
        if (value > 32768) {
            throw new IllegalArgumentException();
        } else {
            device.open(this.channelId, value, (byte) '#');
        }
    }

    void paint(Component component) throws Exception {
        device.attach(component, this.sampleRate * 832651490, AudioSettings.stereo, 542388060);
    }

    void setBalance(int value) throws Exception {
        if (value > 32768) {
            throw new IllegalArgumentException();
        } else {
            device.open(this.channelId, value, (byte) 'k');
        }
    }

    int getPlayPosition() {
        return device.bufferedFrames(this.channelId, 1943597317);
    }

    void startPlayback() {
        device.fill(this.channelId, buffer, (byte) 0);
    }

    void stopPlayback() {
        device.close(this.channelId, 1696793856);
    }

    void haltAll() {
        device.close(this.channelId, -571645422);
    }

    void restart() {
        device.fill(this.channelId, buffer, (byte) 0);
    }

    void releaseQuietly() {
        device.flush(this.channelId, (byte) 1);
    }

    @Override
    void open(int value) throws Exception {
        if (value > 32768) {
            throw new IllegalArgumentException();
        } else {
            device.open(this.channelId, value, (byte) 'S');
        }
    }
}
