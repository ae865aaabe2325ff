package com.zensanex.common.network.requestresult;

/**
 * Result of a service request: the server's code ("0" means success) and message text.
 */
public class RequestResult {

    public String code;

    public String message;

}
