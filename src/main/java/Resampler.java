/**
 * Converts signed 8-bit samples between two rates. The rates are reduced by their gcd to inSteps
 * and outSteps, and one 14-tap windowed-sinc kernel is built per input phase. resample spreads
 * each input byte through the kernel of its phase into an int accumulator. It advances the output
 * position by whole steps of the rate ratio, carrying the remainder as the next phase, then shifts
 * and clamps back to bytes. Equal rates leave filterKernel null, and every method then returns its
 * input unchanged.
 */
public class Resampler {

    /**
     * Holds inSteps scaled by 1288584495; reads multiply by -40883761.
     */
    int inputStep;
    /**
     * Holds outSteps scaled by 1972836789; reads multiply by -1508520803.
     */
    int outputStep;
    /**
     * One row of 14 taps per input phase, fixed point with 16 fractional bits; null when the rates
     * match.
     */
    int[][] filterKernel;
    static CacheEntry cachedEntry;
    static byte markerByte;


    byte[] resample(byte[] input, int unused) {
        if (null != this.filterKernel) {
            // Output length is input length times outSteps over inSteps, in 64-bit math to avoid
            // overflow, plus 14 so the last kernel writes stay in bounds. Example: inSteps 2,
            // outSteps 1 and 100 bytes give 50 + 14.
            int outputLength = (int) ((long) (this.outputStep * -1508520803) * (long) input.length / (long) (this.inputStep * -40883761)) + 14;
            int[] accumulator = new int[outputLength];
            int outputPosition = 0;
            int phase = 0;

            int index;
            for (index = 0; index < input.length; ++index) {
                byte sample = input[index];
                int[] kernel = this.filterKernel[phase];

                int step;
                for (step = 0; step < 14; ++step) {
                    accumulator[outputPosition + step] += sample * kernel[step];
                }

                // phase stays below inSteps and so indexes a kernel row. Example with inSteps 2,
                // outSteps 3: phase 3 gives step 1 and phase 1, then 4 gives step 2 and phase 0.
                phase += this.outputStep * -1508520803;
                step = phase / (this.inputStep * -40883761);
                outputPosition += step;
                phase -= step * (this.inputStep * -40883761);
            }

            input = new byte[outputLength];

            for (index = 0; index < outputLength; ++index) {
                // Drops the 16 fractional bits of the fixed-point sum, then clamps to the signed
                // byte range.
                int value = accumulator[index] + '耀' >> 16;
                if (value < -128) {
                    input[index] = -128;
                } else if (value > 127) {
                    input[index] = 127;
                } else {
                    input[index] = (byte) value;
                }
            }
        }

        return input;
    }

    /**
     * Maps an input index onto the output by the same ratio plus 6, the offset of the kernel
     * centre. Example: inSteps 2, outSteps 1 and index 100 give 56.
     */
    int mapSampleIndex(int index, int unused) {
        if (this.filterKernel != null) {
            index = (int) ((long) (-1508520803 * this.outputStep) * (long) index / (long) (this.inputStep * -40883761)) + 6;
        }

        return index;
    }

    /**
     * Example: 22050 to 44100 reduces by 22050 to inSteps 1 and outSteps 2, so only one kernel row
     * is built.
     */
    public Resampler(int inRate, int outRate) {
        if (inRate != outRate) {
            int divisor = Utilities.gcd(inRate, outRate, -1845544659);
            int inSteps = inRate / divisor;
            int outSteps = outRate / divisor;
            this.inputStep = inSteps * 1288584495;
            this.outputStep = outSteps * 1972836789;
            this.filterKernel = new int[inSteps][14];

            // windowed-sinc filter taps for every input phase
            for (int phase = 0; phase < inSteps; ++phase) {
                int[] kernel = this.filterKernel[phase];
                // The centre sits 6 taps in, moved by this phase's fraction of an input step.
                double center = (double) phase / (double) inSteps + 6.0D;
                // Only taps within 7 of the centre and inside 0 to 13 get weights; the rest stay
                // 0.
                int start = (int) Math.floor(center - 7.0D + 1.0D);
                if (start < 0) {
                    start = 0;
                }

                int end = (int) Math.ceil(center + 7.0D);
                if (end > 14) {
                    end = 14;
                }

                double ratio = (double) outSteps / (double) inSteps;
                // To a higher rate the sinc is widened by the ratio, so that it fills in between
                // the input's samples and keeps to the input's band.
                double widen = Math.min(1.0D, 1.0D / ratio);

                for (int tap = start; tap < end; ++tap) {
                    double distance = (double) tap - center;
                    double angle = 3.141592653589793D * distance * widen;
                    // Scales by the smaller of ratio and 1. Near zero the sinc term is skipped and
                    // taken as 1, which avoids dividing by zero.
                    double weight = ratio * widen;
                    if (angle < -1.0E-4D || angle > 1.0E-4D) {
                        weight *= Math.sin(angle) / angle;
                    }

                    double hamming = 0.54D + 0.46D * Math.cos(0.2243994752564138D * distance);
                    // Rounded to nearest in fixed point with 16 fractional bits.
                    kernel[tap] = (int) Math.floor(weight * hamming * 65536.0D + 0.5D);
                }
            }

        }
    }

    /**
     * Scales a count by outSteps over inSteps, truncating; unlike mapSampleIndex no centre offset
     * is added.
     */
    int scaleSampleCount(int count, byte unused) {
        if (null != this.filterKernel) {
            count = (int) ((long) (this.outputStep * -1508520803) * (long) count / (long) (this.inputStep * -40883761));
        }

        return count;
    }
}
