/**
 * The model of an interface component of the third kind: the players' looks.
 */
class ModelProvider {
	static final ModelProvider PLAYER = new ModelProvider();

	Model getModel(int guard) {
		// The guard is not read: every call gives the model of definition 0 at GameEntity.LOOK,
		// whatever the component.
		return Utilities.getObjectDefinition(GameEntity.LOOK, 0).getModelData((byte) 0);
	}
}
