/**
 * Four fixed instances, none, walk, run and interact, are distinct values with no fields of their
 * own, kept next to static cache references.
 */
public class ActionType {

	static final ActionType none = new ActionType();
	static final ActionType walk = new ActionType();
	static final ActionType run = new ActionType();
	static final ActionType interact = new ActionType();

	public static CacheArchive handler;

	static CacheEntry defaults;

	ActionType() {
	}


}
