/*
 * Reports a click on a text field, with the field's content. acceptVisitor routes it to visitText.
 */
package com.lorvatix.mobile.pdfreader.core;

public class PassClickResultText extends PassClickResult {

    public final String text;

    public PassClickResultText(boolean passed, String text) {
        super(passed);
        this.text = text;
    }

    @Override
    public void acceptVisitor(PassClickResultVisitor visitor) {
        visitor.visitText(this);
    }

    @Override
    public String toString() {
        return "PassClickResultText{" +
                "text='" + text + '\'' +
                '}';
    }

}
