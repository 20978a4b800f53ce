class MessageIds {
	static int counter;
}
