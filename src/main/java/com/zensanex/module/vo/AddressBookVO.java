/*
 * Plain data holder: a status code and a list of name-and-phone contact pairs.
 */
package com.zensanex.module.vo;

import java.util.ArrayList;

public class AddressBookVO {
    public int status;
    public ArrayList<ContactVO> contacts;

    public static class ContactVO {
        public String name;
        public String phone;
    }
}
