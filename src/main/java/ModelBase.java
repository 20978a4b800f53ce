public abstract class ModelBase extends LinkNode {

    public int cacheId = 1846534712;


    protected Model2 getLayer(int unused) {
        return null;
    }

    void propagate(int first, int second, int third, int fourth, int fifth, int sixth, int seventh, int eighth, int ninth) {
        Model2 layer = this.getLayer(2115382076);
        if (layer != null) {
            this.cacheId = 1 * layer.cacheId;
            layer.propagate(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth);
        }

    }

    protected ModelBase() {
    }


}
