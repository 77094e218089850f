package com.velveria.crashreport;

/** The beta and production builds that the versions file offers. */
public class VersionInfo {
	public final int betaVersion;
	public final String betaUrl;
	public final int prodVersion;
	public final String prodUrl;

	public VersionInfo(int betaVersion, String betaUrl, int prodVersion, String prodUrl) {
		this.betaVersion = betaVersion;
		this.betaUrl = betaUrl;
		this.prodVersion = prodVersion;
		this.prodUrl = prodUrl;
	}
}
