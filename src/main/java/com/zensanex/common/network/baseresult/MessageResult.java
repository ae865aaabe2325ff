/*
 * Result type that adds a single public message text field to BaseResult.
 */
package com.zensanex.common.network.baseresult;

public class MessageResult extends BaseResult {

    public String message;

}
