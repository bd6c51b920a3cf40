/*
 * Holds repository settings as public fields. The offline flag is a boxed Boolean and may be null,
 * while the int counts default to zero.
 */
package com.dalredor.parts.test.models;

public class RepositorySettings {
	public Boolean AllowOfflineAccess;
	public int DaysToInactive;
	public int DaysToDisable;
	public int ReloginDays;
	public int DataExpirationDays;
	public int DownloadLimitPerWeek;
	public int MaxUsersPerDealer;
	public String NotificationsEmail;
	public String LocalizedPartNumberFieldName;
	public String LocalizedPartNumberFieldName2;
}
