/*
 * Shows a list of styled segments as flowing text. addSegment builds each segment with colour,
 * size or link spans, and relayout joins them with a spacer of three non-breaking spaces, breaking
 * the line when the next segment would not fit the measured width. onMeasure runs relayout after
 * each measure and measures again when the text was rebuilt. Link spans report taps to an
 * OnLinkClickListener, while LinkTouchHandler highlights a pressed link and lets the click through
 * only if the finger has not moved off it.
 */
package com.hk43420.race668.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.net.URI;
import java.util.ArrayList;

public class MyTextView extends AppCompatTextView {
    /**
     * Raw list of SpannableStringBuilder built by addSegment; relayout casts each element back.
     */
    private final ArrayList segments = new ArrayList();

    /**
     * Width of the last layout; relayout skips while the width matches, and clearSegments resets
     * it to 0 so the next measure lays out again.
     */
    private int lastLayoutWidth = 0;

    /**
     * Placed between segments on one line; its measured width is part of the wrap test in
     * relayout.
     */
    private final SpannedString spaceSpacer = new SpannedString(fromHtml("&nbsp;&nbsp;&nbsp;"));
    private final SpannedString lineBreak = new SpannedString(fromHtml("<br />"));

    private OnLinkClickListener linkListener;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setMovementMethod(new LinkTouchHandler());
    }

    private Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Runs after super so getMeasuredWidth holds the new width. When it lays the segments out
        // anew, the text has changed, so it is measured again for its new height.
        int laidOutWidth = lastLayoutWidth;
        relayout();
        if (lastLayoutWidth != laidOutWidth) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        linkListener = listener;
    }

    // Strings add text; a following Integer, Float or LinkTarget styles the last added string
    public void addSegment(Object... items) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // start to end is the range of the last appended string, so a style applies to that string
        // only, e.g. ("Tap ", "here", target) links only "here". An Integer is a colour resource
        // id and a Float a relative size; a style given before any string is dropped.
        int start = 0;
        int end = 0;

        for (Object o : items) {
            if (o instanceof String) {
                builder.append((String) o);
                start = end;
                end = builder.length();
            } else if (o instanceof Integer) {
                if (start < end) {
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), (Integer) o)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (o instanceof Float) {
                if (start < end) {
                    builder.setSpan(new RelativeSizeSpan((Float) o), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (o instanceof LinkTarget) {
                if (start < end) {
                    LinkTarget linkTarget = (LinkTarget) o;
                    builder.setSpan(new LinkSpan(linkTarget.uri, ContextCompat.getColor(getContext(), linkTarget.color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // zero-width space
                    builder.append(fromHtml("&#x200B;"));
                }
            }
        }

        // Not shown until relayout runs at a width different from lastLayoutWidth.
        segments.add(builder);
    }

    // Joins the segments with spacers and wraps to a new line when the next one does not fit
    public void relayout() {
        // Also skips before the first measure and with no segments; an empty list leaves the
        // previous text on screen.
        if (getMeasuredWidth() == 0 || lastLayoutWidth == getMeasuredWidth() || segments.isEmpty())
            return;
        lastLayoutWidth = getMeasuredWidth();

        CharSequence text = "";
        float x = 0;

        float eSpaceWidth = Layout.getDesiredWidth(spaceSpacer, getPaint());
        for (Object o : segments) {
            SpannableStringBuilder segment = (SpannableStringBuilder) o;

            // x is the width used on the current line; at a line start the segment goes in with no
            // spacer, even if it is wider than the view.
            if (x == 0) {
                x = Layout.getDesiredWidth(segment, getPaint());
                text = TextUtils.concat(text, segment);
            } else {
                // A segment holding only a line feed ends the line, but at a line start it is
                // appended as an ordinary segment.
                if (segment.toString().equals("\n")) {
                    x = 0;
                    text = TextUtils.concat(text, lineBreak);
                    continue;
                }

                float width = Layout.getDesiredWidth(segment, getPaint());
                // e.g. width 500, x 300 and spacer 20: a 150 segment fits (470 < 500), while a 190
                // segment wraps and the new line starts at x 190.
                if (x + width + eSpaceWidth < getMeasuredWidth()) {
                    x += width + eSpaceWidth;
                    text = TextUtils.concat(text, spaceSpacer, segment);
                } else {
                    x = width;
                    text = TextUtils.concat(text, lineBreak, segment);
                }
            }
        }

        setText(text);
    }

    public void clearSegments() {
        segments.clear();
        lastLayoutWidth = 0;
    }

    public static class LinkTarget {
        public URI uri;
        /**
         * Colour resource id, resolved when addSegment builds the LinkSpan.
         */
        int color;

        public LinkTarget(URI u, int c) {
            uri = u;
            color = c;
        }
    }

    private class LinkSpan extends ClickableSpan {
        private final URI uri;
        private final int color;
        private boolean highlighted;

        LinkSpan(URI u, int c) {
            super();
            uri = u;
            color = c;
        }

        /**
         * Read only by updateDrawState on the next repaint; LinkTouchHandler sets and clears it.
         */
        void setHighlighted(boolean b) {
            highlighted = b;
        }

        @Override
        public void onClick(View widget) {
            playSoundEffect(SoundEffectConstants.CLICK);
            // A listener must be set through setOnLinkClickListener before links are tapped.
            linkListener.onLinkClick(uri);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(color);
            // A pressed link gets a yellow background; otherwise it is transparent.
            ds.bgColor = highlighted ? Color.YELLOW : Color.TRANSPARENT;
        }
    }

    public interface OnLinkClickListener {
        void onLinkClick(URI uri);
    }

    private class LinkTouchHandler extends LinkMovementMethod {
        private LinkSpan pressedSpan;

        private LinkSpan findSpanAt(TextView widget, Spannable buffer, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Moves the touch point into layout coordinates: padding off, scroll on.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            LinkSpan[] link = buffer.getSpans(off, off, LinkSpan.class);
            if (link.length > 0) {
                return link[0];
            }

            return null;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // Down records the link under the finger, highlights it and selects its text.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressedSpan = findSpanAt(widget, buffer, event);
                if (pressedSpan != null) {
                    pressedSpan.setHighlighted(true);
                    Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                LinkSpan touchedSpan = findSpanAt(widget, buffer, event);
                // Moving off the pressed link cancels the press, so the release will not click.
                if (pressedSpan != null && touchedSpan != pressedSpan) {
                    pressedSpan.setHighlighted(false);
                    pressedSpan = null;
                    Selection.removeSelection(buffer);
                }
            } else {
                // Up or cancel: only a press still on its link reaches LinkMovementMethod, which
                // on release clicks the link under the finger.
                if (pressedSpan != null) {
                    pressedSpan.setHighlighted(false);
                    super.onTouchEvent(widget, buffer, event);
                }
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
            // Every event is consumed, including touches outside links.
            return true;
        }
    }
}
