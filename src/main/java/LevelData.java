/**
 * Static holder for a sprite array and a count; its constructor always throws.
 */
public class LevelData {
   static Sprite[] entries;
   public static int count;

   LevelData() throws Throwable {
      throw new Error();
   }
}
