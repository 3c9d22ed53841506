/*
 * Immutable holder of a shared session, a relogin type, credentials and an optional author result.
 * toString renders them as CRLF-separated key=value lines, with the password in plain text.
 */
package com.garsadex.work;

import android.text.TextUtils;

public class SessionInfo
{

    public final String password;
    public final String username;
    public final String session;
    public final int reloginType;
    public final String authorResult;

    public SessionInfo(String session, int relogin, String username, String password, String authorResult)
    {
        this.session = session;
        this.reloginType = relogin;
        this.username = username;
        this.password = password;
        this.authorResult = authorResult;
    }

    @Override
    public String toString()
    {
        final StringBuffer sb = new StringBuffer();
        sb.append(String.format("%s=%d\r\n%s=%s", "Auth.Relogin.First.Type", reloginType, "Auth.Shared.Session", session));
        sb.append(String.format("\r\n%s=%s", "NamePasswordAuth.name", username));
        sb.append(String.format("\r\n%s=%s", "NamePasswordAuth.password", password));
        // The author line is added only when authorResult is non-null and non-empty, so the ""
        // default in getReloginInfo leaves it out just as null does.
        if (!TextUtils.isEmpty(authorResult)) {
        	sb.append(String.format("\r\n%s=%s", "Auth.Author.Result", authorResult));
        }
        
        return sb.toString();
    }
}
