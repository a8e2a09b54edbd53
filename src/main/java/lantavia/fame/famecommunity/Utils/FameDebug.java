/*
 * Writes a debug line to standard output.
 */
package lantavia.fame.famecommunity.Utils;

public class FameDebug {

	/**
	 * 测试用
	 * @param str
	 */
	public static void ptlog(String str) {
		System.out.println(str);
	}

}
