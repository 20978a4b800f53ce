/**
 * Static holder for a pending count and a cache archive; its constructor always throws.
 */
public class ClientState {
   static int pendingCount;
   public static CacheArchive handler;

   ClientState() throws Throwable {
      throw new Error();
   }
}
