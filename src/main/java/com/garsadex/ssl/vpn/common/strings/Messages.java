package com.garsadex.ssl.vpn.common.strings;

/**
 * Button and dialog texts of the login screens.
 */
public class Messages {
	public static final String okText = "OK";
	public static final String cancelText = "Cancel";
	public static final String continueText = "Continue";
	public static final String exitText = "Exit";
	public static final String retryText = "Retry";
	public static final String backText = "Back";
	public static final String noticeTitle = "Notice";
	public static final String noticeText = "The VPN line could not be selected. Check the network.";
	public static final String loginProgressTitle = "Connecting";
	public static final String loginProgressText = "Logging in...";
	public static final String passwordErrorTitle = "Password";
	public static final String passwordIllegalText = "The password is not allowed. Change it and log in again.";
	public static final String emptyUserNameText = "Enter the user name.";
	public static final String certPasswordErrorText = "The certificate password is wrong.";
	public static final String importTitle = "Import certificate";
	public static final String certExistsText = "A certificate of this name exists. Overwrite it?";
	public static final String overwriteText = "Overwrite";
	public static final String keepExistingText = "Keep";
	public static final String userNameHint = "User name";
	public static final String passwordHint = "Password";
	public static final String savePasswordText = "Save password";
	public static final String autoLoginText = "Auto login";
	public static final String certPathHint = "No certificate chosen";
	public static final String certLoginText = "Certificate login";
	public static final String certManageText = "Certificates";
	public static final String smsRegetText = "Get a new code";
	public static final String smsCodeHint = "SMS code";
	public static final String tokenTitle = "Token";
	public static final String tokenTips = "Enter the code your token shows.";
	public static final String challengeTitle = "Challenge";
	public static final String nextPassTitle = "Second password";
	public static final String randCodeTitle = "Graphic code";
	public static final String randCodeTips = "Enter the code in the image. Tap the image for a new one.";
}
