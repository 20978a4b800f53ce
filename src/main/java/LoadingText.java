/**
 * Messages shown while a region loads or the connection is lost.
 */
class LoadingText {
	static String loading = "Loading - please wait.";

	static String connectionLost = "Connection lost";

	static String retrying = "Please wait - attempting to reestablish";

	static String pleaseWait = "Please wait...";
}
