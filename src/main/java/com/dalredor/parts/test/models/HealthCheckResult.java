/*
 * Carries the connection flags and database name from a health check as plain public fields.
 */
package com.dalredor.parts.test.models;

public class HealthCheckResult {
	public Boolean CanConnectMongo;
	public Boolean CanConnectS3;
	public String DatabaseName;
}
