/**
 * Plain holder of model counts, pivot, alpha and opacity values plus a root ModelBase; alpha and
 * opacity start at 0.
 */
public final class ModelInfo {

    int vertexCount;
    int indexCount;
    int faceCount;
    int colorCount;
    int normalCount;
    int textureCount;
    int boneCount;
    int keyCount;
    public int alpha = 0;
    int lightCount;
    int pivotX;
    int pivotY;
    int opacity = 0;
    static int[] scratchBuffer;
    public ModelBase root;


    ModelInfo() {
    }

}
