package com.garsadex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garsadex.ssl.vpn.common.CertUtil;
import com.garsadex.stub.Screen;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScratchCertTest {
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text); if (f != null) return f; }
        return null;
    }
    @Test
    public void scratch() throws Exception {
        File ext = new File(Environment.getExternalStorageDirectory(), "dl");
        ext.mkdirs();
        Files.copy(getClass().getResourceAsStream("/certs/user.p12"), new File(ext, "user.p12").toPath());
        ActivityController<ImportCertActivity> ic = Robolectric.buildActivity(ImportCertActivity.class).setup();
        View root = ic.get().getWindow().getDecorView();
        System.out.println(Screen.describe(ic.get()));
        find(root, "dl/").performClick();
        System.out.println(Screen.describe(ic.get()));
        find(root, "user.p12").performClick();
        assertTrue(ic.get().isFinishing());
        System.out.println(shadowOf(ic.get()).getResultIntent().getStringExtra("pathname"));
        ActivityController<CertManageActivity> c = Robolectric.buildActivity(CertManageActivity.class).setup();
        System.out.println(Screen.describe(c.get()));
        View r = c.get().getWindow().getDecorView();
        find(r, "user.p12").performClick();
        find(r, "Select").performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println(Screen.describe(c.get()));
        ((EditText) find(d.getWindow().getDecorView(), "")).setText("bad");
        find(d.getWindow().getDecorView(), "OK").performClick();
        System.out.println(ShadowToast.getTextOfLatestToast() + " " + (ShadowDialog.getLatestDialog() != d) + ShadowDialog.getLatestDialog().isShowing());
        assertTrue(CertUtil.checkPassword(new File(CertUtil.getCertDir(), "user.p12").getPath(), "certpass"));
    }
}
