/**
 * An empty class with no fields or methods to set up.
 */
class ClientModule {
}
