/*
 * Event object telling subscribers whether the user logged in or out, and whether the login came
 * from registration. The no-argument form means a login that did not come from registration.
 */
package com.zensanex.eventbus;

public class LoginEvent {

    private boolean isLogin;
    private boolean fromRegister;

    public LoginEvent() {
        this(true);
    }

    /**
     *  @param isLogin true登陆，false退出登陆 */
    public LoginEvent(Boolean isLogin) {
        this(isLogin,false);
    }

    /**
     * The Boolean arguments are unboxed into primitive fields, so passing null throws
     * NullPointerException.
     */
    public LoginEvent(Boolean isLogin,Boolean isFromRegister){
        this.isLogin = isLogin;
        this.fromRegister = isFromRegister;
    }


    public boolean isLogin() {
        return this.isLogin;
    }

    public void setLogin(boolean login) {
        this.isLogin = login;
    }

    public boolean isFromRegister() {
        return fromRegister;
    }

    public void setFromRegister(boolean fromRegister) {
        this.fromRegister = fromRegister;
    }
}
