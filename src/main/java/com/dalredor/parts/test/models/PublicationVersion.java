/*
 * Holds a publication's author, dates, location and version numbers, all as plain strings.
 */
package com.dalredor.parts.test.models;

public class PublicationVersion {
	public String Author;
	public String PublicationDate;
	public String PublishingLocation;
	public String UploadDate;
	public String MajorVersion;
	public String MinorVersion;
}
