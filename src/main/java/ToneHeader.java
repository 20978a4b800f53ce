public class ToneHeader {

    int[] amplitudes;


    int loopStart;
    int[] frequencies;
    int count = 1;


    ToneHeader() {
        Utilities.readBits(16);


        if (0 != Utilities.readBit()) {
            count = 1 + Utilities.readBits(4);
        }

        if (0 != Utilities.readBit()) {
            Utilities.readBits(8);
        }

        Utilities.readBits(2);

        if (count > 1) {
            this.loopStart = Utilities.readBits(4);
        }

        this.frequencies = new int[count];
        this.amplitudes = new int[count];
        for (int position = 0; position < count; ++position) {
            Utilities.readBits(8);
            this.frequencies[position] = Utilities.readBits(8);
            this.amplitudes[position] = Utilities.readBits(8);
        }
    }
}
