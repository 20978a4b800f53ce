/**
 * Scene node whose propagate passes all its arguments to the layer returned by getLayer, first
 * copying that layer's cacheId. With the default getLayer, which returns null, propagate does
 * nothing.
 */
public abstract class ModelBase extends LinkNode {

    public int cacheId = 1846534712;


    protected Model2 getLayer(int unused) {
        return null;
    }

    void propagate(int orientation, int pitchSin, int pitchCos, int yawSin, int yawCos, int x, int y, int z, int uid) {
        Model2 layer = this.getLayer(2115382076);
        if (layer != null) {
            this.cacheId = 1 * layer.cacheId;
            layer.propagate(orientation, pitchSin, pitchCos, yawSin, yawCos, x, y, z, uid);
        }

    }

    protected ModelBase() {
    }


}
