/**
 * Reads up to ten optional SoundSegment channels and a loop range from a Buffer, then mixes them
 * into one 8-bit clip at 22050 samples per second. Delays, durations and loop points are in
 * milliseconds and become samples as ms * 22050 / 1000. Each channel's rendered ints are shifted
 * down 8 bits and added, with clamping, starting at its delay. trimSilence moves every delay and
 * the loop earlier by a common number of 20 ms steps.
 */
public class SoundEffect {

    SoundSegment[] channels = new SoundSegment[10];

    int loopStart;
    int loopEnd;

    SoundEffect(Buffer buffer) {
        for (int index = 0; index < 10; ++index) {
            int marker = buffer.readUnsignedByte(513211737);
            if (marker != 0) {
                // the marker byte belongs to the segment, so step back before reading it
                buffer.position -= 668327069;
                this.channels[index] = new SoundSegment();
                this.channels[index].read(buffer);
            }
        }

        // Loop points in milliseconds, read as unsigned 16-bit values, start first.
        this.loopStart = buffer.readUnsignedShort(601309731);
        this.loopEnd = buffer.readUnsignedShort(601309731);
    }

    public SoundSample toAudioClip() {
        byte[] samples = this.mixChannels();
        // Converts loop points to sample positions; for example 1000 ms becomes 22050.
        return new SoundSample(22050, samples, this.loopStart * 22050 / 1000, this.loopEnd * 22050 / 1000);
    }

    final byte[] mixChannels() {
        int length = 0;

        int n;
        for (n = 0; n < 10; ++n) {
            // Clip length is the latest delay plus duration over all channels.
            if (this.channels[n] != null && this.channels[n].duration + this.channels[n].delay > length) {
                length = this.channels[n].duration + this.channels[n].delay;
            }
        }

        if (length == 0) {
            return new byte[0];
        } else {
            // Example: 500 ms gives 11025 bytes.
            n = length * 22050 / 1000;
            byte[] mixed = new byte[n];

            for (int channel = 0; channel < 10; ++channel) {
                if (this.channels[channel] != null) {
                    int sampleCount = this.channels[channel].duration * 22050 / 1000;
                    int start = this.channels[channel].delay * 22050 / 1000;
                    int[] rendered = this.channels[channel].render(sampleCount, this.channels[channel].duration);

                    for (int sample = 0; sample < sampleCount; ++sample) {
                        int value = mixed[sample + start] + (rendered[sample] >> 8);
                        // clamp to the signed byte range
                        if ((value + 128 & ~0xff) != 0) {
                            // value >> 31 is 0 or -1, so overflow above becomes 127 and below
                            // becomes -128.
                            value = value >> 31 ^ 127;
                        }

                        mixed[sample + start] = (byte) value;
                    }
                }
            }

            return mixed;
        }
    }

    /**
     * Takes the smallest delay / 20 over all channels, and the loop start when a loop exists. It
     * then subtracts that many 20 ms steps and returns the count, or 0 when there is nothing to
     * move. Example: delays 45 and 100 give 2 steps, leaving 5 and 60.
     */
    public final int trimSilence() {
        // Stays at 9999999 when every channel is null and no loop is set, which returns 0.
        int shift = 9999999;

        int channel;
        for (channel = 0; channel < 10; ++channel) {
            if (this.channels[channel] != null && this.channels[channel].delay / 20 < shift) {
                shift = this.channels[channel].delay / 20;
            }
        }

        if (this.loopStart < this.loopEnd && this.loopStart / 20 < shift) {
            shift = this.loopStart / 20;
        }

        if (shift != 9999999 && shift != 0) {
            for (channel = 0; channel < 10; ++channel) {
                if (this.channels[channel] != null) {
                    this.channels[channel].delay -= shift * 20;
                }
            }

            if (this.loopStart < this.loopEnd) {
                this.loopStart -= shift * 20;
                this.loopEnd -= shift * 20;
            }

            return shift;
        } else {
            return 0;
        }
    }


}
