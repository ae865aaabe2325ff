/*
 * Reports a click on a choice widget, carrying its option list and its selected entries.
 * acceptVisitor routes it to visitChoice.
 */
package com.lorvatix.mobile.pdfreader.core;

import java.util.Arrays;

public class PassClickResultChoice extends PassClickResult {

    /**
     * Both arrays are stored by reference, not copied.
     */
    public final String[] options;

    public final String[] selected;

    public PassClickResultChoice(boolean passed, String[] options, String[] selected) {
        super(passed);
        this.options = options;
        this.selected = selected;
    }

    @Override
    public void acceptVisitor(PassClickResultVisitor visitor) {
        visitor.visitChoice(this);
    }

    @Override
    public String toString() {
        return "PassClickResultChoice{" +
                "options=" + Arrays.toString(options) +
                ", selected=" + Arrays.toString(selected) +
                "}";
    }

}
