/*
 * Base layout for a spotlight detail panel, with title, subtitle, image, description, related
 * images and tabs, whose button clicks are forwarded to a listener of type T. The constructor
 * calls init, which inflates the layout the subclass picks, looks up the views, wires the clicks
 * and collects the tab contents through addTabs. load(item) then fills the views, shows the
 * not-interested controls only for discovery items, picks a tab bar layout through loadTab and
 * switches to tab 0. Subclasses override these hooks, the subtitle and short-description text, and
 * handleTabChange to add their own content.
 */
package com.garridex.spotlight.views;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.youilauncher.R;
import com.garridex.spotlight.data.ImageLink;
import com.garridex.spotlight.data.SpotlightData;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSpolightView<T extends SpotlightListener, D extends SpotlightData> extends LinearLayout
        implements SpotlightImage.ImageSizer {
    
    /**
     * May be null; every click handler checks hasListener first, so clicks before setListener do
     * nothing.
     */
    private T listener;
    private TextView title;
    private TextView subTitle;
    private SpotlightImage imgView;
    private TabBar tabView;
    private View[] tabContents;
    private TextView desc;
    private ImageListView refFromList;
    private TextView shortDesc;
    private View buttonContainer;
    private View notInterestedDiv1;
    private View notInterestedDiv2;
    private View notInterestedButton;
    
    public AbstractSpolightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractSpolightView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init(context);
    }
    
    
    protected int getContentLayout() {
        return R.layout.spotlight_body;
    }

    /**
     * Runs inside the constructor, before any subclass constructor body or subclass field
     * initializers, so subclass fields given initial values are reset after this returns.
     */
    protected void init(Context context) {
        inflate(context, getContentLayout(), this);
        
        notInterestedButton = findViewById(R.id.notInterestedTab);
        notInterestedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasListener()) {
                    listener.onNotInterest();
                }
            }
        });
        notInterestedDiv1 = findViewById(R.id.notInterestedDiv1);
        notInterestedDiv2 = findViewById(R.id.notInterestedDiv2);
        View pinIt = findViewById(R.id.pinItTab);
        pinIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasListener()) {
                    listener.onPinIt();
                }
            }
        });
        imgView = (SpotlightImage)findViewById(R.id.thumbnail_container);
        View closeButton = findViewById(R.id.tabClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasListener()) {
                    listener.onClose();
                }
            }
        });
        tabView                  = (TabBar)            findViewById(R.id.tabs);
        tabView.setTabChangeListener(new TabBar.TabChangeListener() {
            @Override
            public void onTabChange(int idx) {
                handleTabChange(idx);
            }
        });
        title                    = (TextView)          findViewById(R.id.title);
        subTitle                 = (TextView)          findViewById(R.id.sub_title);
        shortDesc                = (TextView)          findViewById(R.id.shortDesc);
        buttonContainer          = findViewById(R.id.button_container);
        desc                     = (TextView)          findViewById(R.id.descText);
        
        // addTabs must run after desc is looked up, because the base implementation adds desc as
        // tab 0.
        List<View> tabViews = new ArrayList<View>();
        addTabs(tabViews);
        tabContents              = tabViews.toArray(new View[tabViews.size()]);
        
        refFromList = (ImageListView)findViewById(R.id.refFromList);
        refFromList.setItemClickListener(new ImageListView.ImageListItemClickListener() {
            public void onClick(int idx) {
                if (hasListener()) {
                    listener.onRelatedItem(idx);
                }
            }
        });
    }

    /**
     * The list order is the tab index order: 0 is the description and 1 the related text.
     * Subclasses append further tabs after calling super.
     */
    protected void addTabs(List<View> tabViews) {
        tabViews.add(desc);
        tabViews.add(findViewById(R.id.refFromText));
    }
    
    public void load(D item) {
        loadData(item);
        // Only items tagged "/Discover" by DiscoveryBridge can be dismissed; for others the button
        // and both dividers are removed from layout.
        int visibility = "/Discover".equals(item.getTrackingURL()) ? View.VISIBLE : View.GONE;
        notInterestedButton.setVisibility(visibility);
        notInterestedDiv1.setVisibility(visibility);
        notInterestedDiv2.setVisibility(visibility);
        int tabLayout = loadTab(item);
        tabView.setTabLayout(tabLayout);
        // Every load resets the panel to the first tab and makes the button container visible
        // again.
        handleTabChange(0);
    }
    
    protected void loadData(D item) {
        title.setText(item.getTitle());
        desc.setText(getDesc(item));
        ImageLink image = item.getImage();
        // The sizer is set before setImageDrawable so the image view can ask this view for sizes
        // while it places the image.
        imgView.setImageSizer(this);
        imgView.setImageDrawable(image, getImageWidth(image), getImageHeight(image));
        refFromList.setContent(item.getRelatedTo());
        
        String subTitleText = getSubTitleText(item);
        // A view missing from the inflated layout is null, so these checks let subclass layouts
        // leave out the subtitle or short description. Empty text hides the view instead of
        // leaving a blank line.
        if (subTitle != null) {
            if (TextUtils.isEmpty(subTitleText)) {
                subTitle.setVisibility(View.GONE);
            } else {
                subTitle.setVisibility(View.VISIBLE);
                subTitle.setText(subTitleText);
            }
        }
        String shortDescText = getShortDescText(item);
        if (shortDesc != null) {
            if (TextUtils.isEmpty(shortDescText)) {
                shortDesc.setVisibility(View.GONE);
            } else {
                shortDesc.setVisibility(View.VISIBLE);
                shortDesc.setText(shortDescText);
            }
        }
    }

    /**
     * Text is parsed as HTML only when a '<' is followed later by a '>': "<b>x</b>" is rendered,
     * while "a < b" stays plain. Null or empty text gives an empty string.
     */
    protected CharSequence getDesc(D item) {
        String htmlDesc = item.getDesc();
        CharSequence desc;
        if (TextUtils.isEmpty(htmlDesc)) {
            desc = "";
        } else {
            int lt = htmlDesc.indexOf('<');
            if (lt >= 0 && htmlDesc.indexOf('>', lt) > lt) {
                desc = Html.fromHtml(htmlDesc);
            } else {
                desc = htmlDesc;
            }
        }
        return desc;
    }
    
    @Override
    public int getImageHeight(ImageLink img) {
        int w = img.getIntrinsicWidth();
        int h = img.getIntrinsicHeight();
        int newW = getImageWidth(img);
        int maxH = getResources().getDimensionPixelSize(R.dimen.spotlightImageMaxHeight);
        int minH = getResources().getDimensionPixelSize(R.dimen.spotlightImageMinHeight);
        // Keeps the aspect ratio at the fixed width, then clamps between the min and max dimens.
        // For 113x170 scaled to a width of 226, the height is 340 before clamping. The 1d keeps
        // the division in double, so a width of 0 gives no exception; an image with no size (0x0)
        // takes the minimum.
        int newH = (int)Math.max(minH, Math.min(w == 0 && h == 0 ? 0 : 1d * h * newW / w, maxH));
        return newH;
    }

    @Override
    public int getImageWidth(ImageLink img) {
        return getResources().getDimensionPixelSize(R.dimen.spotlightImageWidth);
    }

    protected String getSubTitleText(D item) {
        return item.getSubTitle();
    }
    protected String getShortDescText(D item) {
        return item.getShortDesc();
    }
    
    /**
     * Items with related images use the bar with a related tab; items without use the second bar.
     */
    protected int loadTab(D item) {
        return item.getRelatedTo().length > 0 ? R.layout.spotlight_tab_bar : R.layout.spotlight_tab_bar_2;
    }

    /**
     * Shows only the content at idx and hides the others; an idx beyond the list hides all of
     * them. The button container shows only on tab 0.
     */
    protected void handleTabChange(int idx) {
        if (tabContents != null) {
            for (int i = 0; i < tabContents.length; i++) {
                tabContents[i].setVisibility(i == idx ? View.VISIBLE : View.GONE);
            }
        }
        if (buttonContainer != null) {
            buttonContainer.setVisibility(idx == 0 ? (View.VISIBLE) : View.GONE);
        }
    }

    public void setListener(T listener) {
        this.listener = listener;
    }
    
    protected boolean hasListener() {
        return listener != null;
    }
    protected  T getListener() {
        return listener;
    }
    
}
