/*
 * Implements every callback as a no-op, so a visitor can override only the kinds it handles and
 * silently ignore the rest.
 */
package com.lorvatix.mobile.pdfreader.core;

public class PassClickResultVisitorAdapter implements PassClickResultVisitor {

    @Override
    public void visitChoice(PassClickResultChoice passClickResultChoice) {

    }

    @Override
    public void visitDefault(PassClickResult passClickResult) {

    }

    @Override
    public void visitSignature(PassClickResultSignature passClickResultSignature) {

    }

    @Override
    public void visitText(PassClickResultText passClickResultText) {

    }

}
