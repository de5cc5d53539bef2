package com.dranoto.sdk.util;

public class FlagChecker {

	/**
	 * True if any bit of flag is set in the game flags. Always false before game info is loaded or
	 * when flag is 0.
	 */
	public static boolean hasFlag(int flag) {
		SessionAccess.Session session = SessionAccess.getSession();
		return session != null && SessionAccess.getSession().getGameInfo() != null &&
				(flag & SessionAccess.getSession().getGameInfo().getFlags()) != 0;
	}
}
