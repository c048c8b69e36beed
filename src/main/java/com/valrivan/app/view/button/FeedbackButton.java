package com.valrivan.app.view.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.valrivan.app.R;
import com.valrivan.app.utility.font.FeedbackFontFactory;

/**
 * An implementation of a Button that uses a custom font.
 */
public class FeedbackButton extends AppCompatButton {
    /**
     * Construct a new button with the specified context.
     *
     * @param context The context.
     */
    public FeedbackButton(Context context) {
        // Only the constructors that take attributes apply the custom font; this one keeps the
        // default typeface.
        super(context);
    }

    /**
     * Construct a new button with the specified context and attribute set.
     *
     * @param context The context.
     * @param attrs   The attribute set.
     */
    public FeedbackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    /**
     * Construct a new button with the specified context, attribute set, and style.
     *
     * @param context  The context.
     * @param attrs    The attribute set.
     * @param defStyle The style.
     */
    public FeedbackButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    /**
     * Sets the custom font based on the attribute set that was specified.
     *
     * @param context The context.
     * @param attrs   The attribute set.
     */
    private void setCustomFont(Context context, AttributeSet attrs) {
        // Reuses the FeedbackTextView styleable. The font name is null when the layout does not
        // set it.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FeedbackTextView);
        String fontName = ta.getString(R.styleable.FeedbackTextView_fontName);
        setCustomFont(context, fontName);
        // The TypedArray must not be touched after recycle, so the font name is read before this.
        ta.recycle();
    }

    /**
     * Sets the custom font based on the font name specified, when not in edit mode.
     *
     * @param context  The context.
     * @param fontName The name of the font.
     */
    private void setCustomFont(Context context, String fontName) {
        // The layout editor preview runs with edit mode on, and there the font factory is skipped
        // so the preview keeps the default typeface.
        if (!isInEditMode()) {
            setTypeface(FeedbackFontFactory.getInstance().getTypeFaceForName(fontName, context));
        }
    }
}
