/**
 * Used only as a field type.
 */
class BitStream2 {
}
