/**
 * Holds one static counter; the constructor throws Error, so no instance forms.
 */
public class UtilityHolder2 {
  static int hashCounter;


  UtilityHolder2() throws Throwable {
    throw new Error();
  }
}
