/**
 * Static holder for a shared projectile spec and a cache archive; its constructor always throws.
 */
public class ConfigHolder {
   static ProjectileSpec cache;
   public static CacheArchive provider;

   ConfigHolder() throws Throwable {
      throw new Error();
   }
}
