/*
 * Error payload holders: one message string, or a nested list of messages.
 */
package com.zensanex.module.vo;

import java.util.ArrayList;

public class ErrMsgVO {
    public String message;


    public static class ErrArrMsgVO {
        public ArrayList<String> message;
    }

}
