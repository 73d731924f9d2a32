/*
 * Base class for spotlight views that open a link. After the superclass init, it routes clicks on
 * the spotlight_link view to the listener's onLinkOpen. It also labels that view's open_text with
 * the text each subclass returns from getLinkButtonText.
 */
package com.garridex.spotlight.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.youilauncher.R;
import com.garridex.spotlight.data.SpotlightData;

public abstract class LinkSpolightView<T extends LinkSpotlightListener, D extends SpotlightData> extends AbstractSpolightView<T, D> {

    public LinkSpolightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LinkSpolightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        final View link = findViewById(R.id.spotlight_link);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click with no listener set is ignored.
                if (hasListener()) {
                    getListener().onLinkOpen();
                }
            }
        });
        final TextView openText = (TextView)link.findViewById(R.id.open_text);
        openText.setText(getLinkButtonText());
    }

    /**
     * Supplies the label shown in the open_text child of the link view.
     */
    protected abstract CharSequence getLinkButtonText();
}
