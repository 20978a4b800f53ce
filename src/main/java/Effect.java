/**
 * Abstract audio node that, when enabled, fills an int buffer with its samples; when disabled it
 * only skips ahead by length, so its position still advances. Subclasses supply child iteration,
 * single samples and the fill and skip steps.
 */
public abstract class Effect extends KeyedNode {

    Slot parent;
    int gain;
    Effect next2;
    volatile boolean enabled = true;

    int volumeLimit() {
        return 255;
    }

    protected abstract Effect firstChild();

    protected abstract int readSample();

    final void mixInto(int[] buffer, int offset, int length) {
        if (this.enabled) {
            this.fill(buffer, offset, length);
        } else {
            this.skip(length);
        }

    }

    protected abstract void skip(int length);

    protected abstract void fill(int[] buffer, int offset, int length);

    protected Effect() {
    }

    protected abstract Effect nextChild();

}
