/**
 * Plain holder for a slot's group, slot, kind, order, value and model.
 */
public final class SlotInfo {

    int group;
    int slot;
    int kind;
    public ModelBase model;
    public int value;
    int order;

    SlotInfo() {
    }
}
