/**
 * Static slots for the running client instance and a label string.
 */
class ClientContext {
	static client client;

	static String label;
}
