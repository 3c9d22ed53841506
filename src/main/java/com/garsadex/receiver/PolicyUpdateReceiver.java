/*
 * Turns audit-policy broadcasts into switches on the shared AuditPolicyManager singleton.
 * onReceive first checks that policy handling is enabled in the login config, then that the action
 * matches. It then dispatches on the integer policy_type extra: 0 applies the audit and keyfilter
 * string extras, and 1 makes the manager reload. Any other value is logged and ignored, including
 * a missing extra, which reads as -1000.
 */
package com.garsadex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsadex.auditpolicy.AuditPolicyManager;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.config.ConfigManager;

public class PolicyUpdateReceiver extends BroadcastReceiver {

    private void applyAuditPolicy(Intent intent) {
        // 这里做一次判空。如果空，就直接返回。

        if ((intent.getStringExtra("audit") == null)
                || (intent.getStringExtra("keyfilter") == null)) {
            Log.info("PolicyUpdateReceiver",
                    "update policy failed, becasuse policy is Invalid, maybe changed by other application.");
            return;
        }

        // Any audit value other than exactly "OFF" turns auditing on, and with auditing off the
        // key filter is forced off as well, so keyfilter only counts when audit is on. Example:
        // audit="off", keyfilter="ON" gives audit on and filter on, because the comparison is
        // case-sensitive; audit="OFF", keyfilter="ON" gives both off.
        if (intent.getStringExtra("audit").equals("OFF")) {
            setAuditEnabled(false);
            setKeyFilterEnabled(false);
        } else {
            setAuditEnabled(true);
            if (intent.getStringExtra("keyfilter").equals("ON")) {
                setKeyFilterEnabled(true);
            } else {
                setKeyFilterEnabled(false);
            }
        }
    }

    private void setKeyFilterEnabled(boolean enable) {
        AuditPolicyManager.getInstance().setFilterEnabled(enable);
    }

    /**
     * The intent is not read; clearing is done entirely by the manager's reload.
     */
    private void clearPolicy(Intent intent) {
        AuditPolicyManager.getInstance().reload();
    }

    private void setAuditEnabled(boolean enable) {
        AuditPolicyManager.getInstance().setAuditEnabled(enable);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // 1.如果未启用，则提前返回，不再解析中间条件
        if (!ConfigManager.getInstance().getLoginConfig().policyEnabled)
            return;

        // 2.校验Action
        if (!intent.getAction().equals("com.garsadex.vpn.audit.policy")) {
            Log.warn("PolicyUpdateReceiver", "onRecieve action is not policy update");
            return;
        }

        int msgtype = intent.getIntExtra("policy_type", -1000);
        switch (msgtype) {
            case 0:
                applyAuditPolicy(intent);
                break;
            case 1:
                clearPolicy(intent);
                break;
            default:
                Log.warn("PolicyUpdateReceiver", "Invalid msgType = " + msgtype);
                break;

        }
    }
}
