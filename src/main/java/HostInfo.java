/**
 * One static string slot, codeHost, which starts null like any unset field.
 */
class HostInfo {
	static String codeHost;
}
