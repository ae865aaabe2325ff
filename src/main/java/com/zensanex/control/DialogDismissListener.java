/*
 * Receives a dialog's outcome: onDismiss for affirm, onCancel for cancel.
 */
package com.zensanex.control;

public interface DialogDismissListener {
    void onDismiss();
    void onCancel();
}
