/**
 * Used only as a field type.
 */
class Cache {
}
