/**
 * Makes a Model on request; getObjectDefinition's NPC types serve as one.
 */
interface ModelSource {
	Model createModel(byte guard);
}
