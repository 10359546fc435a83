/*
 * Holds four public lists of device model names and isHave, which tells whether any entry of a
 * given list contains a given text. The arrays are static but not final, so other code can replace
 * or edit them. Some models appear in more than one list, and GT-I9300 appears twice in two of
 * them.
 */
package com.welsanex.candylepu.net;

public class ContextStringUtil {
		// 设备型号列表
		public static String[] DecodeModeStringOne = { "H30-U10",
				"Coolpad 8297W", "Lenovo S898t+", "HUAWEI G610-U00",
				"Lenovo S890", "Coolpad 8675", "2013022", "2014501", "R813T",
				"2014011", "GT-S5830i", "Lenovo A880", "Coolpad 9976A", "R821T",
				"HM NOTE 1TD" };

		public static String[] DecodeModeStringTwo = { "MI 3W", "HONOR H30-L01",
				"M351", "GT-I8552", "Nexus 4", "NX503A", "MI 3", "HUAWEI G606-T00",
				"GT-I9070", "SM-N9002", "M353", "HUAWEI C8815", "HM 1SW",
				"MI 2S", "GT-I9300", "HTC D816w", "M355", "R8007", "vivo Y11i T",
				"SM-N9008V", "GT-I9300", "HM NOTE 1LTETD" };

		public static String[] EncodeModeStringOne = { "HONOR H30-L01",
				"H30-U10", "HUAWEI G610-U00", "Lenovo S890", "GT-I8552", "Nexus 4",
				"Coolpad8720Q", "SM-N9002", "MI 3", "HUAWEI G606-T00", "GT-I9070",
				"HUAWEI C8815", "HM 1SW", "2013022", "2014501", "R813T", "MI 2S",
				"2014011", "GT-I9300", "Lenovo A880", "Coolpad 9976A", "R821T",
				"M355", "HM NOTE 1TD", "R8007", "vivo Y11i T", "SM-N9008V",
				"GT-I9300", "HM NOTE 1LTETD" };

		public static String[] EncodeModeStringTwo = { "MI 3W", "Coolpad 8297W",
				"Lenovo S898t+", "Coolpad 8675", "GT-S5830i" };

		// 列表中是否有包含该字符串的项
		public static boolean isHave(String[] modeStrings, String modeString ){
			boolean have = false;
			for (int i = 0; i < modeStrings.length; i++) {
				
				// The entry must contain the argument, not the other way round:
				// isHave(EncodeModeStringTwo, "MI 3") is true because "MI 3W" contains it, while
				// isHave(EncodeModeStringOne, "MI 3W") is false. The match is case-sensitive, an
				// empty array gives false, and a null argument makes indexOf throw
				// NullPointerException.
				if (modeStrings[i].indexOf(modeString)!=-1 ) {
					have = true;
					break;
				}
			}
			return have;
		}
}
