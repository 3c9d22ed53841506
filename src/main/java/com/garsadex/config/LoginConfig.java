/*
 * Plain holder with public fields. ConfigManager fills one instance and hands out that same
 * object, so a change made by one reader is seen by all. Booleans missing from the config stay
 * false.
 */
package com.garsadex.config;

/**
 * The injected login settings, read by ConfigManager from the config file in assets.
 */
public class LoginConfig {
	/** VPN address: a line page to select from, or an https://host:port gateway. */
	public String vpnLine;
	public boolean vpnEnabled;
	/** 0 anonymous account, 1 public account, 2 the user's own account through the form. */
	public int authType = 2;
	public String userName;
	public String password;
	public boolean shareSession;
	public boolean lockEnabled;
	public boolean ssoEnabled;
	public boolean startWorkAgent;
	public boolean detectNetwork;
	public String detectHost;
	public int detectPort;
	public boolean authCheckEnabled;
	public boolean policyEnabled;
	public boolean cryptoFilesEnabled;
	public boolean ioRedirectEnabled;
	public String cryptoWhitePath;
}
