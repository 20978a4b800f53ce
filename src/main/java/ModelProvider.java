class ModelProvider {
	Model getModel(int guard) {
		return null;
	}
}
