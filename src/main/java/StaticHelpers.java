/**
 * Has no members; its only constructor throws an Error.
 */
public final class StaticHelpers {
   StaticHelpers() throws Throwable {
      throw new Error();
   }
}
