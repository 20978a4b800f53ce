/**
 * Holds one static CacheArchive reference shared by all users; it has no behaviour.
 */
public class ModelExtra {
    public static CacheArchive loader;


    ModelExtra() {
    }
}
