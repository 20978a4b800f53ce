class LoadingText {
	static String loading;

	static String connectionLost;

	static String retrying;

	static String pleaseWait;
}
