/*
 * Tests a bit mask against the session's game flags: flags 6 and flag 4 give true, and with no
 * game information the result is false.
 */
package com.dranoto.sdk.util;

import com.dranoto.sdk.network.vo.GetGameInformation;

public class FlagChecker {

	public static boolean hasFlag(int flag) {
		SessionAccess.Session session = SessionAccess.getSession();
		GetGameInformation.Data gameInfo = session == null ? null : session.getGameInfo();
		return gameInfo != null && (flag & gameInfo.getFlags()) != 0;
	}
}
