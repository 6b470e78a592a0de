/*
 * decrypt returns exactly the string it receives, so null gives null.
 */
package com.galnero.sec;

/**
 * Stand-in: the values the project gives to decrypt are hidden on purpose, and this class decodes
 * none of them. It hands its argument back unchanged.
 */
public class Sec {

    public static String decrypt(String value) {
        return value;
    }
}
