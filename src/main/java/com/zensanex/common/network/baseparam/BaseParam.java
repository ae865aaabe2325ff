/*
 * Holds optional shared request fields (source, token, deviceId) in a nested data class.
 */
package com.zensanex.common.network.baseparam;

/**
 * BaseParam：基础http请求参数类
 *
 * 封装通用参数结构，成员变量是非必填内容
 */
public class BaseParam {

    /**
     * BaseData：基础http请求参数data类
     */
    public static class BaseData {
        public String source;
        public String token;
        public String deviceId;
    }

}
