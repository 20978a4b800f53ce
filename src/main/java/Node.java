/**
 * Base class of Buffer.
 */
class Node {
}
