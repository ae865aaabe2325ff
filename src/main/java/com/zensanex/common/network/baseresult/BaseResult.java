package com.zensanex.common.network.baseresult;

/**
 * BaseResult：基础http请求返回参数类
 *
 * 封装通用返回结果，成员变量是非必填内容
 */
public class BaseResult {
}
