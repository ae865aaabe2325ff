/*
 * Offers one callback per click result kind. Each result picks its callback in acceptVisitor, as
 * the choice and text results do.
 */
package com.lorvatix.mobile.pdfreader.core;

public interface PassClickResultVisitor {

    void visitChoice(PassClickResultChoice passClickResultChoice);

    void visitDefault(PassClickResult passClickResult);

    void visitSignature(PassClickResultSignature passClickResultSignature);

    void visitText(PassClickResultText passClickResultText);

}
