package com.lorvatix.mobile.pdfreader.core;

/**
 * The result of a click passed to the document when the focused widget is none of the kinds the
 * subclasses describe.
 */
public class PassClickResult {

    /**
     * Whether the click hit or changed a widget.
     */
    public final boolean changed;

    public PassClickResult(boolean changed) {
        this.changed = changed;
    }

    public void acceptVisitor(PassClickResultVisitor visitor) {
        visitor.visitDefault(this);
    }
}
