/**
 * Class with only a constructor that always throws Error, so no instance is created.
 */
public class EmptyHolder {

    EmptyHolder() throws Throwable {
        throw new Error();
    }

}
