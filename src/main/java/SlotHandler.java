/**
 * Declares no fields, methods or supertype of its own.
 */
class SlotHandler {
}
