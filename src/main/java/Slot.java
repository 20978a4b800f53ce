/**
 * Abstract keyed node with an int priority; Effect nodes point to one as parent.
 */
public abstract class Slot extends KeyedNode {

    int priority;


    Slot() {
    }

}
