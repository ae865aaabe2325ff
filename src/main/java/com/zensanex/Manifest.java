/*
 * Holds custom permission names as string constants in a nested permission class.
 */
package com.zensanex;

public final class Manifest {

    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.zensanex.carrent.permission.MIPUSH_RECEIVE";
        public static final String JPUSH_MESSAGE = "com.zensanex.carrent.permission.JPUSH_MESSAGE";


    }
}
