package com.garsadex.stub;

import com.garsadex.classloaderhook.HookedApplication;

import org.robolectric.Robolectric;

/**
 * The host's part, for runs under Robolectric: before the app's own HookedApplication starts, the
 * servers the injected config points at are started on loopback and the other apps' content
 * providers (stand-ins) are installed. robolectric.properties names this class as the application.
 */
public class StandInApplication extends HookedApplication {
    @Override
    public void onCreate() {
        try {
            GatewayServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("gateway stand-in did not start", e);
        }
        Robolectric.setupContentProvider(WorkAuthInfoProvider.class, WorkAuthInfoProvider.AUTHORITY);
        Robolectric.setupContentProvider(AuditPolicyProvider.class, AuditPolicyProvider.AUTHORITY);
        SystemClipboardService.install(this);
        super.onCreate();
    }
}
