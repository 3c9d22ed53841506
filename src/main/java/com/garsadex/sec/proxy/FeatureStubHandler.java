/*
 * Proxies an object so that isEnabled always reports false and setData reports true without
 * reaching the target; other calls are forwarded unchanged.
 */
package com.garsadex.sec.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FeatureStubHandler implements InvocationHandler {

    private final Object target;

    public FeatureStubHandler(Object o) {
        target = o;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        String name = method.getName();
        // Boxed Boolean values are returned, so a method with one of these names but a non-boolean
        // return type would fail with a ClassCastException at the proxy.
        if (name.equals("isEnabled"))
            return false;
        else if (name.equals("setData"))
            return true;
        else
            return method.invoke(target, args);
    }
}
