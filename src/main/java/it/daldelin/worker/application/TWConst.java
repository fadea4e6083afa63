/*
 * Holds the server endpoints, app id and log level that TWApplication passes to TrenkPlusClient at
 * startup.
 */
package it.daldelin.worker.application;

import it.daldelin.trenkpluslib.TrenkPlusClient;

public class TWConst
{
	public static final int APP_ID = 26;
	public static final String SERVER_URL = "https://app.staffing-portal.example/api/v1";
	public static final String SERVER_MEETING_URL = "https://www.staffing-portal.example";
	public static final String URL_REGISTRAZIONE = SERVER_MEETING_URL + "/Candidati-registrazione?isNativeApp=true";

	public static final TrenkPlusClient.LogLevel LOG_LEVEL = TrenkPlusClient.LogLevel.Complete;
}
