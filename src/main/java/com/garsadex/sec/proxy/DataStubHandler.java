/*
 * Proxies an object so that addData calls are dropped and getData returns an immutable empty list
 * without reaching the target; all other calls are forwarded.
 */
package com.garsadex.sec.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;

public class DataStubHandler implements InvocationHandler {

    private final Object target;

    public DataStubHandler(Object o) {
        target = o;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        String name = method.getName();
        // Matching by name alone means every overload of addData or getData is stubbed, whatever
        // its arguments.
        if (name.equals("addData"))
            return null;
        else if (name.equals("getData"))
            return Collections.EMPTY_LIST;
        else
            return method.invoke(target, args);
    }
}
