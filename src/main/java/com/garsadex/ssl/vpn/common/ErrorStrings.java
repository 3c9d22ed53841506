/*
 * Holds the SDK's user-facing texts. Most are static constants of the nested Messages class, read
 * directly through the class. The pattern lock texts are instance fields and so need an object.
 * ensureInitialized creates that object once and keeps it in the static messages field.
 */
package com.garsadex.ssl.vpn.common;

/**
 * Texts shown by the SDK. Messages holds them; the static messages instance serves the pattern
 * lock pages and is created by ensureInitialized.
 */
public class ErrorStrings {

	/**
	 * Stays null until ensureInitialized runs, so code reading the instance texts must call that
	 * first or it gets a NullPointerException.
	 */
	public static Messages messages = null;

	/**
	 * Synchronized so that concurrent first calls create a single instance; later calls change
	 * nothing.
	 */
	public static synchronized void ensureInitialized() {
		if (messages == null) {
			messages = new Messages();
		}
	}

	/**
	 * Its static final strings are compile-time constants, which the compiler copies into every
	 * class that uses them, so changing one means recompiling those classes as well.
	 */
	public static class Messages {
		public static final String CONNECTING_TITLE = "Connecting";
		public static final String DETECTING_NETWORK = "Detecting the network...";
		public static final String CONNECTING_MESSAGE_LINE = "Selecting the VPN line...";
		public static final String CONNECTING_MESSAGE_LOGIN = "Logging in...";
		public static final String CONNECTING_MESSAGE_LOGOUT = "Logging out...";
		public static final String INTERNET_DETECTING_TITLE = "Network";
		public static final String NETWORK_SELECTION_ERROR = "The VPN server can't be reached. Check the network and try again.";
		public static final String PERMISSION_REQUEST = "Permission request";
		public static final String PERMISSION_RATIONALE = "The app needs the phone state and storage permissions to run.";
		public static final String PERMISSION_DENIED = "Without these permissions the app can't run. Grant them in the settings.";
		public static final String GOT_IT = "Got it";
		public static final String SETTINGS = "Settings";
		public static final String CANCEL = "Cancel";
		/**
		 * Several constants hold this same text (LOGIN, LOGIN_DIALOG_POSITIVE, login,
		 * reloginTitle). Callers choose by name, so editing one changes only the places that use
		 * that name.
		 */
		public static final String LOGIN = "Login";
		public static final String SSO_LOGIN = "SSO Login";
		public static final String LOGIN_FAILED = "Login failed";
		public static final String LOGIN_SUCCESS = "Login succeeded";
		public static final String LOGOUT_SUCCESS = "Logged out";
		public static final String RANDCODE_RESET = "Too many failed logins. Enter the graphic code next time.";
		public static final String NEXT_AUTH_UNSUPPORTED = "The account needs another authentication step, which this login mode can't provide.";
		public static final String NOT_SUPPORT = "This authentication type is not supported.";
		public static final String INJECT_EXPIRED = "This app has expired. Contact the administrator.";
		public static final String UNKNOWN_ERROR = "Unknown error";
		public static final String SSOCONFIG_INIT_FAIL = "The SSO config could not be loaded.";
		public static final String SMS_LABEL = "SMS";
		public static final String SMS_EMPTY = "Enter the SMS code.";
		public static final String SMS_CANCELLING = "Cancelling the SMS login...";
		/**
		 * SMS_SEND_OK and SEND_SMS_OK each carry one %s and must go through String.format with one
		 * argument. They hold the same text but are separate constants, so editing one leaves the
		 * other as it was.
		 */
		public static final String SMS_SEND_OK = "The SMS code was sent to %s.";
		public static final String SEND_SMS_OK = "The SMS code was sent to %s.";
		public static final String ALREADY_SEND_SMS = "An SMS code was already sent and is still valid.";
		public static final String SMS_SEND_FAIL = "The SMS code could not be sent.";
		public static final String SMS_SEND_TIMEOUT = "The SMS code timed out. Get a new one.";
		public static final String CONNECT_SERVER_FAIL = "Connecting to the server failed.";
		public static final String MESSAGE_SIGN_ILLEGAL = "The SMS signature is invalid.";
		public static final String CHALLENGE_PREFIX = "Challenge: ";
		public static final String PROGRESS_TITLE = "Please wait";
		public static final String PROGRESS_MESSAGE = "Working...";
		public static final String DIALOG_NEGATIVE = "Cancel";
		public static final String LOGIN_DIALOG_TITLE = "SSO";
		public static final String LOGIN_DIALOG_MESSAGE = "Recording failed several times. Log in again?";
		public static final String LOGIN_DIALOG_POSITIVE = "Login";
		public static final String WARN_DIALOG_MESSAGE = "The record server stopped the recording. Log in again to record.";
		public static final String RECORD_DIALOG_TITLE = "Enter the record code";
		public static final String SSO_VERIFY_FAILED = "The SSO service refused this login.";
		public static final String SSO_VERIFY_CODE_HINT = "Verify code";
		public static final String SSO_VERIFY_CODE_OK = "The code was verified.";
		public static final String SUBMIT = "Submit";
		public static final String OK = "OK";
		/**
		 * These camel-case constants repeat several upper-case texts, such as progressTitle and
		 * PROGRESS_TITLE. Each pair is independent, so both must be changed to keep them alike.
		 */
		public static final String progressTitle = "Please wait";
		public static final String progressMessage = "Working...";
		public static final String connectServerFailed = "Connecting to the server failed.";
		public static final String msgAuthUnknown = "Authorization: unknown result.";
		public static final String msgAuthNoResponse = "Authorization: the server does not answer.";
		public static final String msgAuthCheckFailed = "This device is not authorized.";
		public static final String msgAuthDisabled = "Authorization is disabled for this device.";
		public static final String msgAuthBlocked = "This access is not allowed at its authorization level.";
		public static final String msgAuthLicenseInvalid = "The authorization licence is invalid.";
		public static final String msgAuthWarning = "Authorization warning: the licence expires soon.";
		public static final String msgAuthDefault = "Authorization failed.";
		public static final String shareDisallowedMessage = "Sharing to other apps is not allowed.";
		public static final String startLoginFailed = "The work app could not be started.";
		public static final String reloginTitle = "Login";
		public static final String reloginMessage = "Your session has ended. Log in with the work app again.";
		public static final String exit = "Exit";
		public static final String login = "Login";
		public static final String logoutTitle = "Logout";
		public static final String logoutMessage = "Logging out...";

		/**
		 * Instance fields, not static: each Messages object holds its own references, reached
		 * through ErrorStrings.messages.
		 */
		public final String drawAgain = "Draw the pattern again to confirm";
		/**
		 * The minimum of 4 dots is only text here; nothing in this class enforces it.
		 */
		public final String patternTooShort = "Connect at least 4 dots";
		public final String patternMismatch = "The patterns don't match";
		public final String patternRecorded = "Pattern recorded";
		public final String resetHint = "Draw an unlock pattern";
		public final String warnMessage = "This app may only be used in the work area.";
		public final String settingsButton = "Settings";
		public final String drawToUnlock = "Draw your pattern to unlock";
		/**
		 * Needs String.format with one integer argument; passing %d a non-integer throws
		 * IllegalFormatConversionException.
		 */
		public final String wrongPattern = "Wrong pattern, %d tries left";
		public final String confirmButton = "Confirm";
		public final String resetButton = "Redraw";
	}
}
