package com.valrivan.app.view.textView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.valrivan.app.R;
import com.valrivan.app.utility.font.FeedbackFontFactory;

/**
 * An implementation of a TextView that uses a custom font.
 */
public class FeedbackTextView extends AppCompatTextView {
    /**
     * Construct a new text view with the specified context. It keeps the default typeface.
     *
     * @param context The context.
     */
    public FeedbackTextView(Context context) {
        super(context);
    }

    /**
     * Construct a new text view with the specified context and attribute set.
     *
     * @param context The context.
     * @param attrs   The attribute set.
     */
    public FeedbackTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    /**
     * Construct a new text view with the specified context, attribute set, and style.
     *
     * @param context  The context.
     * @param attrs    The attribute set.
     * @param defStyle The style.
     */
    public FeedbackTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    /**
     * Sets the custom font from the fontName attribute, which is null when the layout does not set
     * it.
     *
     * @param context The context.
     * @param attrs   The attribute set.
     */
    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FeedbackTextView);
        String fontName = ta.getString(R.styleable.FeedbackTextView_fontName);
        ta.recycle();
        // The layout editor preview keeps the default typeface.
        if (!isInEditMode()) {
            setTypeface(FeedbackFontFactory.getInstance().getTypeFaceForName(fontName, context));
        }
    }
}
