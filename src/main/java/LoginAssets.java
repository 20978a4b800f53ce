import java.math.BigInteger;

/**
 * The title screen and the login: the background, the name and password typed into the fields,
 * the game server's public key (its pair is stubs/login.key), and the login under way.
 */
class LoginAssets {
	static Sprite background;
	/**
	 * Empty, never null, until something is typed.
	 */
	static String username = "";
	static String password = "";
	/**
	 * An RSA public key of this modulus and EXPONENT; only the holder of the matching private key
	 * can read data encrypted with it.
	 */
	static final BigInteger MODULUS = new BigInteger("94906433273439180342434400587283989336844113932951377177132018206719977126618741246258747996242010253402471046250651113127373764749483711439871219761890236677971589785237850940279977490567374701934817209036448115153212648498872722451139949870903422853922805937978441187426053932193837753619130174023995413319");
	static final BigInteger EXPONENT = BigInteger.valueOf(65537L);
	static CacheNode socketTask;
	static int[] seeds;
}
