package com.garsadex.stub;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the SSL VPN gateway's user store: the accounts tests configure, with their second
 * factor, and what the gateway issues (SMS codes, token codes, graphic codes, sessions). Tests read
 * the codes here as a user reads the phone, the token device or the image.
 */
public final class Accounts {
    /** Second factors, as the engine's auth types: none (all passed), cert, second password, SMS, challenge, token. */
    public static final int NONE = 20, CERT = 0, SECOND_PASSWORD = 1, SMS = 2, CHALLENGE = 6, TOKEN = 7;

    static final SecureRandom RANDOM = new SecureRandom();
    static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /** twfid to session. */
    static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    /** phone to {code, time sent}. */
    static final Map<String, Object[]> SMS_SENT = new ConcurrentHashMap<>();
    static volatile String lastRandCode;

    private Accounts() {
    }

    public static final class Account {
        public final String name;
        final String password;
        int factor = NONE;
        String phone, question, answer, fingerprint, secondPassword;
        byte[] tokenSecret;
        Integer rank;

        Account(String name, String password) {
            this.name = name;
            this.password = password;
        }

        public Account sms(String phone) {
            factor = SMS;
            this.phone = phone;
            return this;
        }

        public Account token() {
            factor = TOKEN;
            tokenSecret = new byte[20];
            RANDOM.nextBytes(tokenSecret);
            return this;
        }

        public Account challenge(String question, String answer) {
            factor = CHALLENGE;
            this.question = question;
            this.answer = answer;
            return this;
        }

        /** The certificate second factor (and cert login): SHA-256 of the X.509 certificate, see {@link #fingerprint}. */
        public Account cert(String sha256Hex) {
            factor = CERT;
            fingerprint = sha256Hex;
            return this;
        }

        public Account secondPassword(String password) {
            factor = SECOND_PASSWORD;
            secondPassword = password;
            return this;
        }

        /** The authorization rank the gateway gives this account's sessions. */
        public Account rank(int rank) {
            this.rank = rank;
            return this;
        }
    }

    static final class Session {
        final Account account;
        final Integer rank;

        Session(Account account, Integer rank) {
            this.account = account;
            this.rank = rank;
        }
    }

    public static Account add(String name, String password) {
        Account account = new Account(name, password);
        ACCOUNTS.put(name, account);
        return account;
    }

    /** Forgets accounts, sessions, codes, logins in progress and failure counts. */
    public static void clear() {
        ACCOUNTS.clear();
        SESSIONS.clear();
        SMS_SENT.clear();
        LoginService.reset();
        lastRandCode = null;
    }

    /** The last SMS code the gateway sent to this phone, or null. */
    public static String smsCode(String phone) {
        Object[] sent = SMS_SENT.get(phone);
        return sent == null ? null : (String) sent[0];
    }

    /** What the account's token device shows now. */
    public static String tokenCode(String name) {
        return totp(ACCOUNTS.get(name).tokenSecret, System.currentTimeMillis() / 30000);
    }

    /** The code drawn into the last graphic code image. */
    public static String randCode() {
        return lastRandCode;
    }

    /** Opens a session for the account (as another app's login would); rank may be null. Returns its twfid. */
    public static String openSession(String name, Integer rank) {
        String twfid = randomHex(16);
        SESSIONS.put(twfid, new Session(ACCOUNTS.get(name), rank));
        return twfid;
    }

    public static boolean hasSession(String twfid) {
        return twfid != null && SESSIONS.containsKey(twfid);
    }

    /** SHA-256 of the certificate's encoding, lower-case hex: what the engine sends for cert login. */
    public static String fingerprint(Certificate cert) throws Exception {
        return hex(MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()));
    }

    /** Sends a code to the phone unless one sent in the last 120 s is still valid; true when still valid. */
    static boolean sendSms(String phone, boolean force) {
        Object[] sent = SMS_SENT.get(phone);
        if (!force && sent != null && System.currentTimeMillis() - (Long) sent[1] < 120000) {
            return true;
        }
        SMS_SENT.put(phone, new Object[] {digits(6), System.currentTimeMillis()});
        return false;
    }

    static boolean smsValid(String phone, String code) {
        Object[] sent = SMS_SENT.get(phone);
        return sent != null && sent[0].equals(code) && System.currentTimeMillis() - (Long) sent[1] < 120000;
    }

    static boolean tokenValid(Account account, String code) {
        long step = System.currentTimeMillis() / 30000;
        return code != null && (code.equals(totp(account.tokenSecret, step)) || code.equals(totp(account.tokenSecret, step - 1)));
    }

    /** RFC 6238: HMAC-SHA1 over the time step, dynamic truncation, 6 digits. */
    static String totp(byte[] secret, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
            int o = h[h.length - 1] & 0xf;
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format("%06d", bin % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
