/*
 * Holds app-wide constants: server error codes, API base URLs, the key name for a stored server
 * URL, a small float tolerance and push group tags, plus two mutable static fields that serve as
 * shared global state.
 */
package com.zensanex.approot;

public class AppDef  {
    public static final String WX_APPID = "YOUR_WX_APPID";       //微信


    /*Server相关*/
    public static final int TTErrorCodeNeedCaptcha = 77;    //验证码弹出到app
    /**
     * Each error code is a plain int, so any comparison with these codes is by value.
     */
    public static final int TTErrorCodeNoPwdInvestAuthorized = 88; //免密投资未授权
    public static final int TTErrorCodeAccountIsLocked = 49;//账户被锁定
    public static final int TTErrorCodeNeedLogin = 401;
    public static final int TTErrorCodeServerError = 1000;  //服务器错误
    public static final int TTErrorCodeRequestCancel = 999; //请求被取消

//支持外部编辑替换地址用于测试
//+++++++++++++++++++++++++++++++++++++++++
    public static final String kAPIServerAddressQATest = "http://192.168.1.161:8001/" ;
    public static final String kAPIServerAddressTest = "https://api.app-backend.example/";
    public static final String kAPIServerAddress = "https://api.app-backend.example/"  ;
//+++++++++++++++++++++++++++++++++++++++++

    public static final String kServerUrlKey = "kServerUrlKey";

    //极小Float
    public static float FLOAT_ZERO = 0.00001f;

    // 小米推送相关
    public static String MiPushProductGroupTag = "product";
    /**
     * The push group tags are not final, so any class can reassign them at runtime.
     */
    public static String MiPushDevelopGroupTag = "development";

    /**
     * Starts false: JS sets it through AppJumpToRNModule.setInitializationRNok once React is ready.
     */
    public static boolean initializationRNok=false; //用于判断RN是否初始化完成

    /**
     * Starts null; it is a non-final public static, so any class can read or set it.
     */
    public static String jumpToRnVO=null;
}
