/*
 * Wraps a single text field in a frame together with a clear button and a show-password checkbox.
 * It inflates its layout into itself, fills the annotated view fields, then applies XML attributes
 * read by position from its styleable. The clear button appears only while the field has focus and
 * holds text. Most public methods forward straight to the inner EditText, so callers use the
 * wrapper much like a plain text field.
 */
package com.zensanex.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zensanex.R;
import com.zensanex.approot.AppDef;
import com.zensanex.common.utility.PhoneHelper;

public class TTEditText extends BaseFrameLayout implements View.OnClickListener, View.OnFocusChangeListener,
        TextWatcher {
    @InjectView(id = R.id.input_text_filed)
    private EditText tfEditText;
    @InjectView(id = R.id.btn_show_password)
    private CheckBox btnShowPwd;
    @InjectView(id = R.id.input_btn_clean)
    private ImageView btnCleanText;

    /**
     * Starts false whatever input type the XML sets, so the first toggle always switches to
     * visible text.
     */
    private boolean showPwd = false;

    private Context mContext;

    public TTEditText(Context context) {
        this(context, null);
    }

    public TTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The layout is attached to this frame, and the inflated root is stored in the
        // mContentView field of the base class.
        mContentView = LayoutInflater.from(context).inflate(R.layout.tuotian_edit_text_layout, this, true);
        // Must run before any injected field is used, because they are null until it does.
        autoInjectAllFields();
        // Starts GONE so it takes no space; later changes switch only between INVISIBLE and
        // VISIBLE.
        btnCleanText.setVisibility(GONE);

        setupListeners();
        if (attrs != null) {
            // Attributes are read by raw index into the TTEditText styleable, so the order of that
            // declaration must stay as it is.
            TypedArray arr = context.obtainStyledAttributes(attrs, com.zensanex.carrent.R.styleable.TTEditText);
            int textColorHint = arr.getColor(7, Color.parseColor("#bababa"));
            tfEditText.setHintTextColor(textColorHint);
            CharSequence hint = arr.getText(1);
            if (hint != null) {
                tfEditText.setHint(hint);
            }
            int textColor = arr.getColor(6, Color.parseColor("#111111"));
            tfEditText.setTextColor(textColor);
            CharSequence text = arr.getText(5);
            if (text != null) {
                tfEditText.setText(text);
            }
            // Defaults to 16dp in pixels. The size is applied only when it minus 32 px exceeds
            // AppDef.FLOAT_ZERO; otherwise the layout's own size stays.
            float textSize = arr.getDimension(8, PhoneHelper.dip2px(16));
            if((textSize - 32.0F) > AppDef.FLOAT_ZERO) {
                tfEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
            int imeOpt = arr.getInt(4, 0);
            tfEditText.setImeOptions(imeOpt);
            int inputType = arr.getInt(3, InputType.TYPE_CLASS_TEXT);
            tfEditText.setInputType(inputType);
            // Only this exact flag combination shows the toggle; a password type that carries any
            // other flag leaves it hidden.
            if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                btnShowPwd.setVisibility(VISIBLE);
            }
            // With no length set, input is capped at 256 characters.
            int maxLength = arr.getInt(2, 256);
            InputFilter[] filter = {new InputFilter.LengthFilter(maxLength)};
            tfEditText.setFilters(filter);
            arr.recycle();
        }
    }

    private void setupListeners() {
        btnShowPwd.setOnClickListener(this);
        tfEditText.setOnFocusChangeListener(this);
        tfEditText.addTextChangedListener(this);
        btnCleanText.setOnClickListener(this);
    }

    /**
     * The clear button shows only while focused with non-empty text and hides as soon as focus
     * leaves.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == tfEditText) {
            if (hasFocus) {
                if (TextUtils.isEmpty(tfEditText.getText().toString())) {
                    btnCleanText.setVisibility(View.INVISIBLE);
                } else {
                    btnCleanText.setVisibility(VISIBLE);
                }
            } else {
                btnCleanText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text set while the field lacks focus, such as through setText, leaves the button as it
        // is.
        if (tfEditText.hasFocus()) {
            if (TextUtils.isEmpty(tfEditText.getText().toString())) {
                btnCleanText.setVisibility(View.INVISIBLE);
            } else {
                btnCleanText.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Added watchers run alongside this widget's own, so the clear button logic keeps working.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        this.tfEditText.addTextChangedListener(watcher);
    }

    public Editable getText() {
        return this.tfEditText.getText();
    }

    /**
     * The type argument is ignored; the buffer is always editable.
     */
    public void setText(CharSequence text, TextView.BufferType type) {
        this.tfEditText.setText(text, TextView.BufferType.EDITABLE);
    }

    public void setText(CharSequence text) {
        this.tfEditText.setText(text);
    }

    public void setText(int resid) {
        this.tfEditText.setText(resid);
    }

    public void setHint(CharSequence hint) {
        this.tfEditText.setHint(hint);
    }

    public int getSelectionEnd() {
        return this.tfEditText.getSelectionEnd();
    }

    public void setSelection(int index) {
        this.tfEditText.setSelection(index);
    }

    public void setRawInputType(int type) {
        this.tfEditText.setRawInputType(type);
    }

    /**
     * Uses EditText's default unit, scaled pixels, unlike the pixel size set from XML.
     */
    public void setTextSize(float size) {
        this.tfEditText.setTextSize(size);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        this.tfEditText.setOnEditorActionListener(l);
    }

    /**
     * The listener goes to both the wrapper and the inner field. On the inner field it replaces
     * this class's own focus handler, so the clear button stops tracking focus. A null only clears
     * the wrapper's listener.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        super.setOnFocusChangeListener(l);
        if (l != null) {
            this.tfEditText.setOnFocusChangeListener(l);
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view == this.btnShowPwd) {
            // Each toggle replaces the whole input type, so other flags set earlier are lost.
            showPwd = !showPwd;
            if (showPwd) {
                tfEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                tfEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Puts the cursor back at the end of the text after the type change.
            if(!TextUtils.isEmpty(tfEditText.getText().toString())) {
                tfEditText.setSelection(tfEditText.getText().toString().length());
            }
        } else if (view == this.btnCleanText) {
            // Clearing fires onTextChanged, which hides the clear button if the field has focus.
            this.tfEditText.setText("");
        }
    }
}
