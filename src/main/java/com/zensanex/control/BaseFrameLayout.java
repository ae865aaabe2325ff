package com.zensanex.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

/**
 * Base of the app's composite views: a subclass inflates its layout into mContentView and then
 * fills its {@link InjectView} fields with autoInjectAllFields().
 */
public class BaseFrameLayout extends FrameLayout {

    protected View mContentView;

    public BaseFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Assigns views to fields annotated with {@link InjectView} by their id.
     */
    protected void autoInjectAllFields() {
        Field[] fields = getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(InjectView.class)) {
                int id = field.getAnnotation(InjectView.class).id();
                if (id > 0) {
                    field.setAccessible(true);
                    try {
                        field.set(this, findViewById(id));
                    } catch (IllegalAccessException ex) {
                        throw new IllegalStateException(ex);
                    }
                }
            }
        }
    }
}
