// Stand-in for the maker's framework (not served by any registry): string helpers, handed on to commons-lang3.
package ctd.util;

import org.apache.commons.lang3.StringUtils;

public class S {

	public static String substringBefore(String str, String separator) {
		return StringUtils.substringBefore(str, separator);
	}

	public static String substringAfter(String str, String separator) {
		return StringUtils.substringAfter(str, separator);
	}

	public static String join(Object[] array) {
		return StringUtils.join(array);
	}
}
