/*
 * Tests that after EasyappUtil launches, WindowManagerGlobal's static sWindowSession is a dynamic
 * proxy handled by WindowSessionHandler, and that this proxy adds FLAG_SECURE to the LayoutParams
 * passed to add and relayout calls. It finds the two methods by name through reflection, so it
 * does not depend on their parameter lists. It builds arguments from the parameter types and
 * checks the flags after each call.
 */
package com.garsadex.sec.windowhook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.IWindowSession;
import android.view.WindowManager;

import com.garsadex.activity.EasyappUtil;
import com.garsadex.classloaderhook.ReflectionHelper;
import com.garsadex.stub.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class WindowSessionHookTest {

    @Test
    public void windowsAddedOrLaidOutThroughTheHookedSessionAreSecure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, EasyappUtil.class.getName());
        Robolectric.buildActivity(EasyappUtil.class, main).setup();
        Screen.settle(300);

        Object session = ReflectionHelper.getFieldValue("android.view.WindowManagerGlobal", "sWindowSession", null);
        // getInvocationHandler throws when the object is not a proxy, so this also fails if the
        // session was never replaced.
        assertTrue(Proxy.getInvocationHandler(session) instanceof WindowSessionHandler);
        // an add and a relayout the stand-in session of Robolectric answers without a real window
        int calls = 0;
        for (Method m : IWindowSession.class.getMethods()) {
            if (!m.getName().equals("addToDisplayWithoutInputChannel") && !m.getName().equals("relayoutAsync")) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] args = new Object[types.length];
            // Fresh params for each method keep the first call's result from passing the second
            // check; KEEP_SCREEN_ON is preset to show that the handler adds its flag instead of
            // replacing the others.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            for (int i = 0; i < types.length; i++) {
                // An int gets 0, LayoutParams gets the shared params and anything else gets null,
                // so the chosen methods must take no primitive parameter other than int.
                args[i] = types[i] == int.class ? (Object) 0 : types[i] == WindowManager.LayoutParams.class ? params : null;
            }
            m.invoke(session, args);
            // Expected flags are FLAG_SECURE | FLAG_KEEP_SCREEN_ON, with the method name as the
            // failure message.
            assertEquals(m.getName(), WindowManager.LayoutParams.FLAG_SECURE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    params.flags);
            calls++;
        }
        // The count of 2 proves that both named methods exist here, since the loop skips any name
        // it does not find.
        assertEquals(2, calls);
    }
}
