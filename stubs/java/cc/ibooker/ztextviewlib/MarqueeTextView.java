/* Stand-in for ZTextView's MarqueeTextView (cc.ibooker.ztextviewlib, not served by any registry): a
 * single-line TextView that scrolls its text as a marquee. */
package cc.ibooker.ztextviewlib;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }

    /** The marquee runs without focus. */
    @Override
    public boolean isFocused() {
        return true;
    }
}
