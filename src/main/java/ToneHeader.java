/**
 * Reads a header from the Utilities bit reader. It takes an optional submap count from 1 to 16, a
 * 4-bit channel submap when the count exceeds 1, then a floor and a residue number for each
 * submap. Fields it does not keep are read and dropped.
 */
public class ToneHeader {

    int[] submapResidues;


    int channelSubmap;
    int[] submapFloors;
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
            this.channelSubmap = Utilities.readBits(4);
        }

        this.submapFloors = new int[count];
        this.submapResidues = new int[count];
        for (int position = 0; position < count; ++position) {
            Utilities.readBits(8);
            this.submapFloors[position] = Utilities.readBits(8);
            this.submapResidues[position] = Utilities.readBits(8);
        }
    }
}
