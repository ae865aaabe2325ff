/*
 * Event object carrying one integer permission code, supplied by its constructor.
 */
package com.zensanex.eventbus;

public class PermissionEvent {
    public int permission = 0;

    public PermissionEvent(int permission){
        this.permission = permission;
    }
}
