/*
 * Runnable that loads a class by name at run time and creates it with its no-argument constructor.
 * It then reflectively invokes one of that class's declared String-taking methods, passing the
 * stored className.
 */
package com.galnotec.project;

import java.lang.reflect.Method;

final class ReflectiveLauncher implements Runnable {
    final String className;

    ReflectiveLauncher(String className) {
        this.className = className;
    }

    @Override
    public void run() {
        // Any failure is printed and swallowed, so run returns normally; this covers a missing
        // class or method and an exception thrown inside the call. getDeclaredMethod does not find
        // inherited methods.
        try {
            Class<?> clazz = Class.forName(decode(""));
            Object instance = clazz.newInstance();
            Method method = instance.getClass().getDeclaredMethod(decode(""), String.class);
            method.invoke(instance, className);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] ^= switch (i % 5) {
                case 0 -> 100;
                case 1 -> 113;
                case 2 -> 42;
                case 3 -> 58;
                default -> 4;
            };
        }
        return new String(chars);
    }
}
