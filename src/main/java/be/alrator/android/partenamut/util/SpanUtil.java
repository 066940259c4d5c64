/*
 * Builds styled text from a sequence of pieces, each a string with a TextAppearanceSpan and a flag
 * that ends it with a line break. The static methods join the valid pieces in order and attach
 * each piece's span to exactly the characters that piece added. The two setSpans variants write
 * the result into a TextView as spannable text. getSpans returns it instead and puts no space
 * between pieces.
 */
package be.alrator.android.partenamut.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import java.util.List;

/**
 * Utility class to manipulate the TextAppearance Spanners
 */
public class SpanUtil {

    private TextAppearanceSpan span;
    private String text;
    private boolean lineReturn;

    /**
     * Leaves text and span null; the join methods skip such a piece until both are set.
     */
    public SpanUtil() {
    }

    public SpanUtil(Context context, String text, int resourceTextStyleId) {
        // The span is built from a text appearance style resource; no line break is added.
        this(text, false, new TextAppearanceSpan(context, resourceTextStyleId));
    }

    public SpanUtil(String text, TextAppearanceSpan span) {
        this(text, false, span);
    }

    public SpanUtil(Context context, String text, boolean lineReturn, int resourceTextStyleId) {
        this(text, lineReturn, new TextAppearanceSpan(context, resourceTextStyleId));
    }

    public SpanUtil(String text, boolean lineReturn, TextAppearanceSpan span) {
        this.text = text;
        this.span = span;
        this.lineReturn = lineReturn;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextAppearanceSpan getSpan() {
        return span;
    }

    public void setSpan(TextAppearanceSpan span) {
        this.span = span;
    }

    public boolean isLineReturn() {
        return lineReturn;
    }

    public void setLineReturn(boolean lineReturn) {
        this.lineReturn = lineReturn;
    }

    public static void setSpans(TextView textView, SpanUtil... spanList) {
        StringBuilder plainTextBuilder = new StringBuilder();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Null pieces, and pieces missing their text or span, are skipped without leaving a gap.
        for (SpanUtil spanUtil : spanList) {
            //checking
            if (spanUtil != null && spanUtil.getText() != null && spanUtil.getSpan() != null) {
                // Each piece ends with a newline when lineReturn is set, otherwise with a space,
                // and its span covers that separator too. For pieces Hi and Bob, with lineReturn
                // only on Bob, the text is "Hi Bob\n" with spans 0 to 3 and 3 to 7.
                String text = spanUtil.getText() + ((spanUtil.isLineReturn()) ? "\n" : " ");
                plainTextBuilder.append(text);
                builder.append(text);
                // The text was just appended, so lastIndexOf finds it at the end and the start
                // equals builder.length() minus its length. EXCLUSIVE_EXCLUSIVE keeps text
                // inserted at either edge out of the span. One span object given to two pieces
                // ends up on the later one, since setSpan on an attached span moves it.
                builder.setSpan(spanUtil.getSpan(), plainTextBuilder.lastIndexOf(text), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder, TextView.BufferType.SPANNABLE);
    }

    public static void setSpans(TextView textView, List<SpanUtil> spanList) {
        StringBuilder plainTextBuilder = new StringBuilder();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (SpanUtil spanUtil : spanList) {
            //checking
            if (spanUtil != null && spanUtil.getText() != null && spanUtil.getSpan() != null) {
                String text = spanUtil.getText() + ((spanUtil.isLineReturn()) ? "\n" : " ");
                plainTextBuilder.append(text);
                builder.append(text);
                // Same joining rule as the varargs version, for a List.
                builder.setSpan(spanUtil.getSpan(), plainTextBuilder.lastIndexOf(text), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder, TextView.BufferType.SPANNABLE);
    }

    public static SpannableStringBuilder getSpans(SpanUtil... spanList) {
        StringBuilder plainTextBuilder = new StringBuilder();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (SpanUtil spanUtil : spanList) {
            //checking
            if (spanUtil != null && spanUtil.getText() != null && spanUtil.getSpan() != null) {
                // Here pieces without a line break get no separator, so Hi and Bob become "HiBob".
                String text = spanUtil.getText() + ((spanUtil.isLineReturn()) ? "\n" : "");
                plainTextBuilder.append(text);
                builder.append(text);
                builder.setSpan(spanUtil.getSpan(), plainTextBuilder.lastIndexOf(text), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }


}
