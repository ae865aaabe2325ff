package com.lorvatix.mobile.pdfreader.core;

import android.graphics.RectF;

/**
 * The click result for a signature field.
 */
public class PassClickResultSignature extends PassClickResult {

    /**
     * The native state numbers are these ordinals.
     */
    public enum SignatureState {
        NoSupport, Unsigned, Signed
    }

    public final SignatureState state;

    /**
     * The field's rectangle; null unless the field is {@link SignatureState#Unsigned}.
     */
    public final RectF rect;

    public PassClickResultSignature(boolean changed, SignatureState state, RectF rect) {
        super(changed);
        this.state = state;
        this.rect = rect;
    }

    @Override
    public void acceptVisitor(PassClickResultVisitor visitor) {
        visitor.visitSignature(this);
    }

    @Override
    public String toString() {
        return "PassClickResultSignature{" +
                "state=" + state +
                ", rect=" + rect +
                '}';
    }
}
