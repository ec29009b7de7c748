package com.mibenia.tzapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * Custom permission string that JPush uses for its message broadcasts.
         */
        public static final String JPUSH_MESSAGE="com.mibenia.tzapp.permission.JPUSH_MESSAGE";
    }
}
