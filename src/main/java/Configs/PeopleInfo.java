/*
 * Keeps one process-wide head picture string and uid in static fields, which callers read and
 * replace through static getters and setters.
 */
package Configs;

public class PeopleInfo {
	private static String headpic;
	private static String uid;
	
	public static String getHeadpic() {
		return headpic;
	}
	public static void setHeadpic(String headpic) {
		PeopleInfo.headpic = headpic;
	}
	public static String getUid() {
		return uid;
	}
	public static void setUid(String uid) {
		PeopleInfo.uid = uid;
	}
}
