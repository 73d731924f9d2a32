/*
 * Book variant of the spotlight panel, adding global and user rating bars, a price on the
 * quick-buy button, preview and read buttons, and a third tab with the user rating text. loadData
 * chooses between two button groups: new-book buttons (quick buy and preview) when the book can be
 * bought and is not downloading, otherwise the read button, disabled while downloading. loadTab
 * picks one of four tab bars and records whether the related tab exists, and handleTabChange uses
 * that to map tab indexes to content.
 */
package com.garridex.spotlight.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.youilauncher.R;
import com.garridex.spotlight.data.BookData;

import java.util.List;

public class BookSpolightView extends AbstractSpolightView<BookSpotlightListener, BookData> {
    
    private TextView quickBuyText;
    private RatingBar ratingBarView;
    private TextView ratingTextView;
    private TextView previewText;
    private View openButtonView;
    private TextView openText;
    private View openedBookActionContainer;
    private View newBookActionContainer;
    private RatingBar userRatingBar;
    /**
     * The initializer runs after the super constructor has called init; loadTab sets the value
     * again on every load.
     */
    private boolean hasRelated = true;

    public BookSpolightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public BookSpolightView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }
    
    @Override
    protected int getContentLayout() {
        return R.layout.spotlight_book;
    }
    
    /**
     * Runs from inside the super constructor, so none of the fields it assigns may have
     * initializers, or those values would be overwritten.
     */
    @Override
    protected void init(Context context) {
        super.init(context);
        ratingBarView = (RatingBar)findViewById(R.id.ratingBar);
        ratingTextView = (TextView) findViewById(R.id.rating_text);
        View quickBuy = findViewById(R.id.quickBuy);
        quickBuy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasListener()){
                    getListener().onQuickBuy();
                }
            }
        });
        View previewButton = findViewById(R.id.previewButton);
        previewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasListener()){
                    getListener().onPreview();
                }
            }
        });
        openButtonView = findViewById(R.id.readNow);
        openButtonView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasListener()){
                    getListener().onRead();
                }
            }
        });
        userRatingBar = (RatingBar)findViewById(R.id.userRatingBar);
        userRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Only user touches are reported, so setRating in loadData does not call the
                // listener; the float is truncated, so 3.5 becomes 3.
                if (fromUser && hasListener()) {
                    getListener().onUserRating((int)rating);
                }
            }
        });
        quickBuyText = (TextView)findViewById(R.id.quickBuyText);
        previewText = (TextView)findViewById(R.id.preivewText);
        openText = (TextView)findViewById(R.id.addLibraryText);
        View buttonCont = findViewById(R.id.button_container);
        
        // Both button groups are inside button_container, which the base class hides on every tab
        // except 0.
        openedBookActionContainer = buttonCont.findViewById(R.id.openButtons);
        newBookActionContainer = buttonCont.findViewById(R.id.newBookButtons);
    }
    
    protected void addTabs(List<View> tabViews) {
        super.addTabs(tabViews);
        // Tab content indexes are now 0 description, 1 related text and 2 user rating text.
        tabViews.add(findViewById(R.id.userRatingText));
    }
    
    protected void loadData(BookData item) {
        super.loadData(item);
        Context ctx = getContext();
        String price;
        if (item.getPrice() != null) {
            price = item.getPrice().formatPriceAsString();
        } else {
            price = null;
        }
        // A missing price or one that formats to empty shows the free text on the quick-buy
        // button.
        if (TextUtils.isEmpty(price)) {
            price = getContext().getString(R.string.spotlight_free_text);
        }
        quickBuyText.setText(price);
        ratingBarView.setRating(item.getGlobalRating());
        userRatingBar.setRating(item.getUserRating());
        ratingTextView.setText(String.format(ctx.getString(R.string.spotlight_user_rating_text),Integer.toString(item.getRatingUserCount())));
        
        // A download in progress takes precedence over quick buy: the read button shows the
        // opening text and is disabled.
        if (item.isDownloading()) {
            showReadingNow(true);
        } else {
            if (item.allowsQuickBuy()) {
                if (item.allowsPreview()) {
                    previewText.setText(R.string.spotlight_preview_text);
                } else {
                    previewText.setText(R.string.spotlight_background_preview_text);
                }
                // INVISIBLE rather than GONE keeps each group's space, so switching groups does
                // not shift the layout.
                openedBookActionContainer.setVisibility(View.INVISIBLE);
                newBookActionContainer.setVisibility(View.VISIBLE);
            } else {
                showReadingNow(false);
            }
        }
    }
    
    /**
     * Public so the opened or downloading state can be switched after load without reloading the
     * item.
     */
    public void showReadingNow(boolean isDownloading) {
        if (isDownloading) {
            openText.setText(R.string.opening_title_text);
            openButtonView.setEnabled(false);
        } else {
            openText.setText(R.string.spotlight_reading_now_text);
            openButtonView.setEnabled(true);
        }
        newBookActionContainer.setVisibility(View.INVISIBLE);
        openedBookActionContainer.setVisibility(View.VISIBLE);
    }
    
    protected String getSubTitleText(BookData item) {
        String brand = getContext().getString(R.string.spotlight_brand_text);
        // The brand string is a format pattern with the subtitle, the author for books, filled
        // into its placeholder.
        return String.format(brand, item.getSubTitle());
    }
        
    /**
     * A user rating of 0 or more adds the rating tab: with related images it is bar 5; without
     * them it is bar 4 with the rating as tab 1. A negative rating falls back to the base bars.
     */
    protected int loadTab(BookData item) {
        hasRelated = true;
        if (item.getUserRating() >= 0) {
            if (item.getRelatedTo().length > 0) {
                return R.layout.spotlight_tab_bar_5;
            }
            // without related items the rating tab takes the related tab's place
            hasRelated = false;
            return R.layout.spotlight_tab_bar_4;
        }
        return item.getRelatedTo().length > 0 ? R.layout.spotlight_tab_bar : R.layout.spotlight_tab_bar_2;
    }

    @Override
    protected void handleTabChange(int idx) {
        // With no related tab, tab 1 of the bar is the rating, so index 1 maps to content 2
        // (userRatingText) and skips the related text; index 0 is unchanged.
        super.handleTabChange(idx == 1 && !hasRelated ? idx + 1 : idx);
    }
}
