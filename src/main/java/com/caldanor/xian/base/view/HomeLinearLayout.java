/*
 * Builds a scrolling home screen from a server response and appends one inflated block per module
 * to this vertical layout. load stores the response, then addModules walks its module list in
 * order and picks a layout for each recognised module type: pairs, triples, a fixed two-by-four
 * icon grid, single line rows, list adapters, a news row or an image pager. Each cell gets its
 * item's name, optional colour, comment and a Picasso image, plus an ItemClickListener that passes
 * the item to MyApplication.clickEvent. A carousel or banner module overwrites the shared pager,
 * indicator and banner fields. autoScrollHandler then advances that pager every five seconds, and
 * BannerPagerAdapter maps an unbounded page index onto the banner list by modulo.
 */
package com.caldanor.xian.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.Picasso;
import com.caldanor.xian.R;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.util.CommonUtils;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.main.common.view.MyListView;
import com.caldanor.xian.main.government.model.HomeModule;
import com.caldanor.xian.main.government.model.HomeModuleItem;
import com.caldanor.xian.main.government.model.HomeModuleResponse;
import com.caldanor.xian.main.government.adapter.ModuleListAdapter;
import com.caldanor.xian.main.government.adapter.SingleListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Vertical container meant to be inflated from XML, since only the two-argument constructor is
 * declared. Every content block is added as a direct child, in the order the response lists its
 * modules. addModules never clears existing children, so a second load call appends a complete
 * second set of blocks after the first. removeView is the member that empties the layout.
 */
public class HomeLinearLayout extends LinearLayout {
    /**
     * Pager of the most recent carousel or banner module. It is assigned when that module is
     * built, and autoScrollHandler reads it on every tick, so ticks are only posted after
     * initIndicators has run for a built pager.
     */
    private ViewPager viewPager;
    /**
     * Holds one dot view per banner item. A dot's child index equals the index of its item in
     * bannerItems, and onPageSelected relies on that when it picks a dot by item position.
     */
    private LinearLayout indicatorLayout;
    /**
     * Made visible by initIndicators only when the banner list has at least one item, and hidden
     * otherwise.
     */
    private TextView introduceView;
    /**
     * Shown together with the pager when banner items exist, and set to GONE with it when the list
     * is empty.
     */
    private RelativeLayout bannerBottomLayout;
    /**
     * The last non-null response passed to load. addModules reads its result list, so load must
     * assign this before calling addModules.
     */
    private HomeModuleResponse data;
    boolean autoPlayEnabled = false;
    private ArrayList<View> viewList = new ArrayList<>();
    /**
     * Index into bannerItems of the dot that is currently enabled. It is reset to 0 whenever a
     * pager is built and updated by onPageSelected after each page change.
     */
    private int currentIndex = 0;
    /**
     * Item list of the most recent carousel or banner module. initIndicators reads it to build one
     * dot per item, and onPageSelected reads it to map a page position back to a dot index.
     */
    List<HomeModuleItem> bannerItems = new ArrayList<>();
    /**
     * One shared params object for title rows, the hot-app title and the icon grid: full width,
     * wrapped height, and a top margin read from a dimension resource in pixels.
     */
    LayoutParams topParams;
    /**
     * Shared params for the other content rows: full width, wrapped height and no margin, so these
     * rows sit directly under the block before them.
     */
    LayoutParams childParams;
    /**
     * Self-repeating timer. Each message moves the pager forward one page and posts the next
     * message five seconds later, so once started the loop continues until
     * removeCallbacksAndMessages is called. The no-argument Handler constructor binds it to the
     * looper of the thread that creates this view.
     */
    public Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example with three banner items: page 30000 becomes 30001, which onPageSelected maps
            // to dot 30001 % 3 = 1. Because getCount is Integer.MAX_VALUE, incrementing does not
            // reach the last page in practice.
            int currentItemNo = viewPager.getCurrentItem();
            currentItemNo++;
            viewPager.setCurrentItem(currentItemNo);
            // Reposts with the same what value 0. removeCallbacksAndMessages(null) in
            // initIndicators and in the banner click handler cancels this pending message and ends
            // the loop.
            autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
        }
    };
    /**
     * Context given at construction. It is used for inflation, dimension lookups, screen width,
     * Picasso requests and click handling.
     */
    private Context context;


    /**
     * Fixes the orientation and builds the two shared LayoutParams objects once, before any module
     * is added. No content is built here; nothing appears until load is called.
     */
    public HomeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        topParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // getDimensionPixelOffset converts the dimension to whole pixels by truncation. The
        // resulting margin goes above every block added with topParams.
        topParams.topMargin = context.getResources().getDimensionPixelOffset(R.dimen.detail_mar_top);
        childParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * A null response is ignored: neither data nor the existing children change. Otherwise the
     * blocks are built immediately, so this must run on the UI thread because it adds views.
     */
    public void load(HomeModuleResponse hm) {
        if (hm == null) return;
        data = hm;
        addModules();
    }

    /**
     * Adds a fixed title layout that takes no text from the module. horizontal_card and
     * vertical_card use it in place of addModuleTitle, so their own moduleTitle, icon and colour
     * are never shown.
     */
    void addHotAppTitle() {
        LinearLayout viewLL = (LinearLayout) inflate(context,
                R.layout.home_page_hotapp_title, null);
        addView(viewLL, topParams);
    }

    /**
     * Inflates one title row per titled module and gives it the module's text, an optional icon
     * and an optional text colour. The row goes in with topParams, so each titled module gets the
     * top margin above its title rather than above its content.
     */
    void addModuleTitle(HomeModule hm) {
        // A title row is added only when StringUtils.isBlank returns false for the title.
        // Otherwise, the module starts with no title row.
        if (!StringUtils.isBlank(hm.getModuleTitle())) {
            LinearLayout viewLL = (LinearLayout) inflate(context,
                    R.layout.home_page_top_title, null);
            TextView tv = (TextView) viewLL.findViewById(R.id.home_ll4_tv);
            ImageView iv = (ImageView) viewLL.findViewById(R.id.home_ll4_iv);
            // The empty-string prefix makes the argument a String, so setText treats it as text
            // and not as a resource id.
            tv.setText("" + hm.getModuleTitle());

            // The icon is shown, and its image URL used, only when isBlank returns false for
            // that URL. Otherwise, the icon is removed from the layout.
            if (!StringUtils.isBlank(hm.getModuleImgUrl())) {
                iv.setVisibility(View.VISIBLE);
                // The module's relative image path is appended to the fixed host prefix.
                // avatar_default is shown while the image loads and replaces it if the load fails.
                Picasso.with(context)
                        .load("http://services.example" + hm.getModuleImgUrl())
                        .placeholder(R.drawable.avatar_default)
                        .error(R.drawable.avatar_default).into(iv);
            } else {
                iv.setVisibility(View.GONE);
            }

            // A blank colour keeps the colour defined in the layout. A non-blank value goes to
            // Color.parseColor, which accepts #RRGGBB, #AARRGGBB and some colour names and throws
            // IllegalArgumentException for other strings.
            if (!StringUtils.isBlank(hm.getModuleTitleColor())) {
                tv.setTextColor(Color.parseColor(hm.getModuleTitleColor()));
            }
            addView(viewLL, topParams);
        }
    }

    /**
     * Each module is checked against every type string by separate if blocks. The type strings are
     * distinct, so a module builds at most one block; carousel and banner share one block. A
     * module whose type matches none of them adds nothing.
     */
    void addModules() {
        for (HomeModule hm : data.getResult()) {

            if ("core_operation_box".equals(hm.getModuleType())) { // 核心操作
                // Core operation rows start with the module's own title row, which is added only
                // when the title is not blank.
                addModuleTitle(hm);
                final List<HomeModuleItem> core_operation_box = hm.getValue();
                int size = core_operation_box.size();
                // Rows hold two items each, rounded up. Example: 5 items give ceil(2.5) = 3 rows,
                // and row i shows item 2i on the left and item 2i+1 on the right.
                int count = (int) Math.ceil(size / 2.0);
                // Logs the item count and row count through the application-wide logger, once per
                // module.
                MyApplication.get().logger.d("homeTAG CORE_OPERATION_BOX size=" + size);
                MyApplication.get().logger.d("homeTAG CORE_OPERATION_BOX count=" + count);

                for (int i = 0; i < count; i++) {
                    // Each row inflates a fresh copy of the layout. The tv1, tv2 and iv ids repeat
                    // in both halves, so every lookup starts from the ll1 or ll2 half to reach the
                    // correct cell.
                    LinearLayout viewLL = (LinearLayout) inflate(context,
                            R.layout.home_page_core_operation_box2, null);
                    TextView tv1 = (TextView) viewLL.findViewById(
                            R.id.ll3_home_ll1).findViewById(R.id.tv1);
                    TextView tv2 = (TextView) viewLL.findViewById(
                            R.id.ll3_home_ll1).findViewById(R.id.tv2);
                    TextView tv3 = (TextView) viewLL.findViewById(
                            R.id.ll3_home_ll2).findViewById(R.id.tv1);
                    TextView tv4 = (TextView) viewLL.findViewById(
                            R.id.ll3_home_ll2).findViewById(R.id.tv2);

                    ImageView iv1 = (ImageView) viewLL.findViewById(
                            R.id.ll3_home_ll1).findViewById(R.id.iv);
                    ImageView iv2 = (ImageView) viewLL.findViewById(
                            R.id.ll3_home_ll2).findViewById(R.id.iv);

                    // The left cell uses item 2i. A null name would be shown as the text null,
                    // because the empty-string prefix converts it.
                    tv1.setText("" + core_operation_box.get(i * 2).getName());
                    if (!StringUtils.isBlank(core_operation_box.get(i * 2).getNameColor())) {
                        tv1.setTextColor(Color.parseColor(core_operation_box.get(i * 2).getNameColor()));
                    }
                    // The left icon uses home_icon both while loading and on failure, unlike the
                    // box and line modules, which use avatar_default.
                    Picasso.with(context)
                            .load("http://services.example"
                                    + core_operation_box.get(i * 2).getImageUrl())
                            .placeholder(R.drawable.home_icon)
                            .error(R.drawable.home_icon).into(iv1);
                    tv2.setText("" + core_operation_box.get(i * 2).getComment());
                    // hm.getValue() is the same list as core_operation_box, so the listener
                    // receives the same item whose text was just shown.
                    viewLL.findViewById(R.id.ll3_home_ll1).setOnClickListener(
                            new ItemClickListener(hm.getValue().get(i * 2)));

                    // Skips the right half only on the last row when the item count is odd.
                    // Example: 5 items, count 3, i 2: item 4 fills the left cell and the right
                    // cell keeps its layout defaults with no click listener.
                    if (!(i == count - 1 && (size % 2 == 1))) {
                        tv3.setText(""
                                + core_operation_box.get(i * 2 + 1).getName());
                        if (!StringUtils.isBlank(core_operation_box.get(i * 2 + 1).getNameColor())) {
                            tv3.setTextColor(Color.parseColor(core_operation_box.get(i * 2 + 1).getNameColor()));
                        }
                        tv4.setText(""
                                + core_operation_box.get(i * 2 + 1)
                                .getComment());
                        Picasso.with(context)
                                .load("http://services.example"
                                        + core_operation_box.get(i * 2 + 1)
                                        .getImageUrl())
                                .placeholder(R.drawable.home_icon)
                                .error(R.drawable.home_icon).into(iv2);
                        viewLL.findViewById(R.id.ll3_home_ll2).setOnClickListener(
                                new ItemClickListener(hm.getValue()
                                        .get(i * 2 + 1)));
                    }
                    // Rows use childParams, so consecutive rows stack with no gap between them.
                    addView(viewLL, childParams);
                }
            }

            // Builds a single block with two rows of four cells. Cells ll1 to ll4 take items 0 to
            // 3 and cells ll12 to ll42 take items 4 to 7. The count computed below is only written
            // to the log.
            if ("icon_box".equals(hm.getModuleType())) {// 图标
                addModuleTitle(hm);
                final List<HomeModuleItem> icon_box = hm.getValue();
                int size = icon_box.size();
                int count = (int) Math.ceil(size / 4.0);
                MyApplication.get().logger.d("homeTAG ICON_BOX size=" + size);
                MyApplication.get().logger.d("homeTAG ICON_BOX count=" + count);

                // One layout holds all eight cells. The cell containers differ by id, and each
                // container has its own tv1 and iv.
                LinearLayout viewLL = (LinearLayout) inflate(context,
                        R.layout.home_page_box4_icon, null);
                TextView tv1 = (TextView) viewLL.findViewById(R.id.ll4_home_ll1).findViewById(R.id.tv1);
                ImageView iv1 = (ImageView) viewLL.findViewById(R.id.ll4_home_ll1).findViewById(R.id.iv);
                TextView tv2 = (TextView) viewLL.findViewById(R.id.ll4_home_ll2).findViewById(R.id.tv1);
                ImageView iv2 = (ImageView) viewLL.findViewById(R.id.ll4_home_ll2).findViewById(R.id.iv);
                TextView tv3 = (TextView) viewLL.findViewById(R.id.ll4_home_ll3).findViewById(R.id.tv1);
                ImageView iv3 = (ImageView) viewLL.findViewById(R.id.ll4_home_ll3).findViewById(R.id.iv);
                TextView tv4 = (TextView) viewLL.findViewById(
                        R.id.ll4_home_ll4).findViewById(R.id.tv1);
                ImageView iv4 = (ImageView) viewLL.findViewById(
                        R.id.ll4_home_ll4).findViewById(R.id.iv);


                // The second row's containers carry the suffix 2 (ll12, ll22, ll32, ll42), and its
                // cells are filled from items 4 to 7.
                TextView tv12 = (TextView) viewLL.findViewById(R.id.ll4_home_ll12).findViewById(R.id.tv1);
                ImageView iv12 = (ImageView) viewLL.findViewById(R.id.ll4_home_ll12).findViewById(R.id.iv);
                TextView tv22 = (TextView) viewLL.findViewById(R.id.ll4_home_ll22).findViewById(R.id.tv1);
                ImageView iv22 = (ImageView) viewLL.findViewById(R.id.ll4_home_ll22).findViewById(R.id.iv);
                TextView tv32 = (TextView) viewLL.findViewById(R.id.ll4_home_ll32).findViewById(R.id.tv1);
                ImageView iv32 = (ImageView) viewLL.findViewById(R.id.ll4_home_ll32).findViewById(R.id.iv);
                TextView tv42 = (TextView) viewLL.findViewById(
                        R.id.ll4_home_ll42).findViewById(R.id.tv1);
                ImageView iv42 = (ImageView) viewLL.findViewById(
                        R.id.ll4_home_ll42).findViewById(R.id.iv);

                // Indexes are written as row * 4 + column, so 0 * 4 + 0 is the first cell of the
                // first row.
                tv1.setText("" + icon_box.get(0 * 4 + 0).getName());
                if (!StringUtils.isBlank(icon_box.get(0 * 4 + 0).getNameColor())) {
                    tv1.setTextColor(Color.parseColor(icon_box.get(0 * 4 + 0).getNameColor()));
                }
                Picasso.with(context)
                        .load("http://services.example"
                                + icon_box.get(0 * 4 + 0).getImageUrl())
                        .placeholder(R.drawable.home_icon)
                        .error(R.drawable.home_icon).into(iv1);
                // hm.getValue().get(0) is the same item as icon_box.get(0 * 4 + 0), so the first
                // cell opens the item it displays.
                viewLL.findViewById(R.id.ll4_home_ll1).setOnClickListener(
                        new ItemClickListener(hm.getValue().get(0)));

                tv2.setText("" + icon_box.get(0 * 4 + 1).getName());
                if (!StringUtils.isBlank(icon_box.get(0 * 4 + 1).getNameColor())) {
                    tv2.setTextColor(Color.parseColor(icon_box.get(0 * 4 + 1).getNameColor()));
                }
                Picasso.with(context)
                        .load("http://services.example"
                                + icon_box.get(0 * 4 + 1).getImageUrl())
                        .placeholder(R.drawable.home_icon)
                        .error(R.drawable.home_icon).into(iv2);
                viewLL.findViewById(R.id.ll4_home_ll2).setOnClickListener(
                        new ItemClickListener(hm.getValue().get(0 * 4 + 1)));

                tv3.setText("" + icon_box.get(0 * 4 + 2).getName());
                if (!StringUtils.isBlank(icon_box.get(0 * 4 + 2).getNameColor())) {
                    tv3.setTextColor(Color.parseColor(icon_box.get(0 * 4 + 2).getNameColor()));
                }
                Picasso.with(context)
                        .load("http://services.example"
                                + icon_box.get(0 * 4 + 2).getImageUrl())
                        .placeholder(R.drawable.home_icon)
                        .error(R.drawable.home_icon).into(iv3);
                viewLL.findViewById(R.id.ll4_home_ll3).setOnClickListener(
                        new ItemClickListener(hm.getValue().get(0 * 4 + 2)));

                tv4.setText("" + icon_box.get(0 * 4 + 3).getName());
                if (!StringUtils.isBlank(icon_box.get(0 * 4 + 3).getNameColor())) {
                    tv4.setTextColor(Color.parseColor(icon_box.get(0 * 4 + 3).getNameColor()));
                }
                Picasso.with(context)
                        .load("http://services.example"
                                + icon_box.get(0 * 4 + 3).getImageUrl())
                        .placeholder(R.drawable.home_icon)
                        .error(R.drawable.home_icon).into(iv4);
                viewLL.findViewById(R.id.ll4_home_ll4).setOnClickListener(
                        new ItemClickListener(hm.getValue().get(0 * 4 + 3)));

                // Index 1 * 4 + 0 = 4 starts the second row, so item 4 sits directly below item 0.
                tv12.setText("" + icon_box.get(1 * 4 + 0).getName());
                if (!StringUtils.isBlank(icon_box.get(1 * 4 + 0).getNameColor())) {
                    tv12.setTextColor(Color.parseColor(icon_box.get(1 * 4 + 0).getNameColor()));
                }
                Picasso.with(context)
                        .load("http://services.example"
                                + icon_box.get(1 * 4 + 0).getImageUrl())
                        .placeholder(R.drawable.home_icon)
                        .error(R.drawable.home_icon).into(iv12);
                viewLL.findViewById(R.id.ll4_home_ll12).setOnClickListener(
                        new ItemClickListener(hm.getValue().get(1 * 4 + 0)));

                tv22.setText("" + icon_box.get(1 * 4 + 1).getName());
                if (!StringUtils.isBlank(icon_box.get(1 * 4 + 1).getNameColor())) {
                    tv22.setTextColor(Color.parseColor(icon_box.get(1 * 4 + 1).getNameColor()));
                }
                Picasso.with(context)
                        .load("http://services.example"
                                + icon_box.get(1 * 4 + 1).getImageUrl())
                        .placeholder(R.drawable.home_icon)
                        .error(R.drawable.home_icon).into(iv22);
                viewLL.findViewById(R.id.ll4_home_ll22).setOnClickListener(
                        new ItemClickListener(hm.getValue().get(1 * 4 + 1)));

                tv32.setText("" + icon_box.get(1 * 4 + 2).getName());
                if (!StringUtils.isBlank(icon_box.get(1 * 4 + 2).getNameColor())) {
                    tv32.setTextColor(Color.parseColor(icon_box.get(1 * 4 + 2).getNameColor()));
                }
                Picasso.with(context)
                        .load("http://services.example"
                                + icon_box.get(1 * 4 + 2).getImageUrl())
                        .placeholder(R.drawable.home_icon)
                        .error(R.drawable.home_icon).into(iv32);
                viewLL.findViewById(R.id.ll4_home_ll32).setOnClickListener(
                        new ItemClickListener(hm.getValue().get(1 * 4 + 2)));

                tv42.setText("" + icon_box.get(1 * 4 + 3).getName());
                if (!StringUtils.isBlank(icon_box.get(1 * 4 + 3).getNameColor())) {
                    tv42.setTextColor(Color.parseColor(icon_box.get(1 * 4 + 3).getNameColor()));
                }
                Picasso.with(context)
                        .load("http://services.example"
                                + icon_box.get(1 * 4 + 3).getImageUrl())
                        .placeholder(R.drawable.home_icon)
                        .error(R.drawable.home_icon).into(iv42);
                viewLL.findViewById(R.id.ll4_home_ll42).setOnClickListener(
                        new ItemClickListener(hm.getValue().get(1 * 4 + 3)));

                // Unlike the row-based modules, the grid is added with topParams, so it gets the
                // top margin above it.
                addView(viewLL, topParams);

            }

            // Horizontal cards are laid out in rows of two under the fixed hot-app title. Each
            // image container is sized from the screen width, and each image is scaled to that
            // same size by a Picasso transformation.
            if ("horizontal_card".equals(hm.getModuleType())) { // 水平card
                // horizontal_card
                addHotAppTitle();
                final List<HomeModuleItem> horizontal_card = hm.getValue();
                int size = horizontal_card.size();
                int count = (int) Math.ceil(size / 2.0);
                MyApplication.get().logger.d("homeTAG HORIZONTAL_CARD BOX_2 size="
                        + size);
                MyApplication.get().logger.d("homeTAG HORIZONTAL_CARD BOX_2 count="
                        + count);

                // Scales each downloaded bitmap to the card size. The width is half the screen
                // minus two margins, and the height follows a 134:312 ratio. Picasso runs this
                // before handing the result to the ImageView.
                final Transformation transformation = new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        final int desiredWidth = context.getResources()
                                .getDimensionPixelOffset(R.dimen.home_h_mar);
                        // Example: a 1080 px screen with a 20 px margin gives w = 540 - 40 = 500.
                        int w = ((CommonUtils.getScreenW(context)) / 2 - (desiredWidth * 2));
                        // A bitmap with zero width is returned unchanged and never scaled.
                        if (source.getWidth() == 0) {
                            return source;
                        }
                        // The multiplication happens before the division and the result is
                        // truncated. Example: 500 * 134 / 312 = 214.74, so h = 214.
                        int h = (int) ((double) (w * 134) / (312));
                        // If either target size is zero, the source is returned unchanged, because
                        // createScaledBitmap would reject a zero size.
                        if (h == 0 || w == 0) {
                            return source;
                        } else {
                            // filter false uses nearest-neighbour sampling. Picasso's
                            // Transformation contract requires recycling the source when a
                            // different bitmap is returned, which is why the next check compares
                            // them.
                            Bitmap result = Bitmap.createScaledBitmap(source,
                                    w, h, false);
                            if (result != source) {
                                source.recycle();
                            }
                            return result;
                        }
                    }

                    @Override
                    public String key() {
                        // Picasso combines this string with the request to key the cached
                        // transformed bitmap.
                        return "transformation" + " desiredWidth";
                    }
                };

                // Recomputes the same width and height outside the transformation, so each card
                // container matches the size the bitmap is scaled to.
                final int desiredWidth = context.getResources()
                        .getDimensionPixelOffset(R.dimen.home_h_mar);
                final int width = ((CommonUtils.getScreenW(context)) / 2 - (desiredWidth * 2));
                final int height = (int) ((double) (width * 134) / (312));

                for (int i = 0; i < count; i++) {
                    LinearLayout viewLL = (LinearLayout) inflate(context,
                            R.layout.home_page_box2_horizontal, null);

                    // Each half's inner container gets the fixed width and height before its image
                    // loads, so the card keeps that size even while the placeholder is shown.
                    LinearLayout ll = (LinearLayout) viewLL.findViewById(
                            R.id.ll3_home_ll1).findViewById(R.id.ll);
                    ViewGroup.LayoutParams params = ll.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    ll.setLayoutParams(params);

                    TextView tv1 = (TextView) viewLL.findViewById(
                            R.id.ll3_home_ll1).findViewById(R.id.tv1);
                    TextView tv2 = (TextView) viewLL.findViewById(
                            R.id.ll3_home_ll1).findViewById(R.id.tv2);
                    ImageView iv1 = (ImageView) viewLL.findViewById(
                            R.id.ll3_home_ll1).findViewById(R.id.iv);


                    LinearLayout ll2 = (LinearLayout) viewLL.findViewById(
                            R.id.ll3_home_ll2).findViewById(R.id.ll);
                    ViewGroup.LayoutParams params2 = ll2.getLayoutParams();
                    params2.width = width;
                    params2.height = height;
                    ll2.setLayoutParams(params2);

                    TextView tv3 = (TextView) viewLL.findViewById(
                            R.id.ll3_home_ll2).findViewById(R.id.tv1);
                    TextView tv4 = (TextView) viewLL.findViewById(
                            R.id.ll3_home_ll2).findViewById(R.id.tv2);
                    ImageView iv2 = (ImageView) viewLL.findViewById(
                            R.id.ll3_home_ll2).findViewById(R.id.iv);


                    // The left card shows item 2i. Its image uses home_hor as placeholder and
                    // error image and goes through the scaling transformation.
                    tv1.setText("" + horizontal_card.get(i * 2).getName());
                    if (!StringUtils.isBlank(horizontal_card.get(i * 2).getNameColor())) {
                        tv1.setTextColor(Color.parseColor(horizontal_card.get(i * 2).getNameColor()));
                    }
                    Picasso.with(context)
                            .load("http://services.example"
                                    + horizontal_card.get(i * 2).getImageUrl())
                            .placeholder(R.drawable.home_hor)
                            .error(R.drawable.home_hor)
                            .transform(transformation).into(iv1);
                    // A comment for which isBlank returns true hides the comment line.
                    // Otherwise, the comment text is shown.
                    if (StringUtils.isBlank(horizontal_card.get(i * 2)
                            .getComment())) {
                        tv2.setVisibility(View.GONE);
                    } else {
                        tv2.setText(""
                                + horizontal_card.get(i * 2).getComment());
                    }
                    // The whole left half is clickable, not only the image.
                    viewLL.findViewById(R.id.ll3_home_ll1).setOnClickListener(
                            new ItemClickListener(hm.getValue().get(i * 2)));
                    // Same odd-count rule as the core rows: the last row of an odd-sized list
                    // leaves the right card with its layout defaults and no listener.
                    if (!(i == count - 1 && (size % 2 == 1))) {

                        tv3.setText("" + horizontal_card.get(i * 2 + 1).getName());
                        if (!StringUtils.isBlank(horizontal_card.get(i * 2 + 1).getNameColor())) {
                            tv3.setTextColor(Color.parseColor(horizontal_card.get(i * 2 + 1).getNameColor()));
                        }
                        if (StringUtils.isBlank(""
                                + horizontal_card.get(i * 2 + 1).getComment())) {
                            tv4.setVisibility(View.GONE);
                        } else {
                            tv4.setText(""
                                    + horizontal_card.get(i * 2 + 1).getComment());
                        }
                        Picasso.with(context)
                                .load("http://services.example"
                                        + horizontal_card.get(i * 2 + 1)
                                        .getImageUrl())
                                .placeholder(R.drawable.home_hor)
                                .error(R.drawable.home_hor)
                                .transform(transformation).into(iv2);
                        viewLL.findViewById(R.id.ll3_home_ll2)
                                .setOnClickListener(
                                        new ItemClickListener(hm
                                                .getValue()
                                                .get(i * 2 + 1)));
                    }
                    // Each two-card row is appended with childParams.
                    addView(viewLL, childParams);
                }
            }

            // Vertical cards also use rows of two under the hot-app title. Compared with
            // horizontal cards, they use a different margin dimension, a 302:324 image ratio,
            // three text lines per card, and no resizing of the container.
            if ("vertical_card".equals(hm.getModuleType())) { // 垂直card
                addHotAppTitle();
                final List<HomeModuleItem> vertical_card = hm.getValue();
                int size = vertical_card.size();
                int count = (int) Math.ceil(size / 2.0);
                MyApplication.get().logger.d("homeTAG BOX_2 size=" + size);
                MyApplication.get().logger.d("homeTAG BOX_2 count=" + count);

                final Transformation transformation = new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        final int desiredWidth = context.getResources()
                                .getDimensionPixelOffset(R.dimen.home_v_mar);
                        // Example: a 720 px screen with a 10 px margin gives w = 360 - 20 = 340.
                        int w = ((CommonUtils.getScreenW(context)) / 2 - (desiredWidth * 2));
                        if (source.getWidth() == 0) {
                            return source;
                        }
                        // Example continued: 340 * 302 / 324 = 316.9, truncated to h = 316.
                        int h = (int) ((double) (w * 302) / (324));
                        if (h == 0 || w == 0) {
                            return source;
                        } else {
                            Bitmap result = Bitmap.createScaledBitmap(source,
                                    w, h, false);
                            if (result != source) {
                                source.recycle();
                            }
                            return result;
                        }
                    }

                    @Override
                    public String key() {
                        return "transformation" + " desiredWidth";
                    }
                };

                for (int i = 0; i < count; i++) {
                    LinearLayout viewLL = (LinearLayout) inflate(context,
                            R.layout.home_page_box2_vertical, null);
                    // tv1 holds the name, tv2 the comment and tv5 the third text line of the left
                    // card. tv3, tv4 and tv6 play the same roles on the right.
                    TextView tv1 = (TextView) viewLL.findViewById(
                            R.id.ll3_home_ll1).findViewById(R.id.tv1);
                    TextView tv2 = (TextView) viewLL.findViewById(
                            R.id.ll3_home_ll1).findViewById(R.id.tv2);
                    TextView tv5 = (TextView) viewLL.findViewById(
                            R.id.ll3_home_ll1).findViewById(R.id.tv3);
                    ImageView iv1 = (ImageView) viewLL.findViewById(
                            R.id.ll3_home_ll1).findViewById(R.id.iv);
                    TextView tv3 = (TextView) viewLL.findViewById(
                            R.id.ll3_home_ll2).findViewById(R.id.tv1);
                    TextView tv4 = (TextView) viewLL.findViewById(
                            R.id.ll3_home_ll2).findViewById(R.id.tv2);
                    TextView tv6 = (TextView) viewLL.findViewById(
                            R.id.ll3_home_ll2).findViewById(R.id.tv3);
                    ImageView iv2 = (ImageView) viewLL.findViewById(
                            R.id.ll3_home_ll2).findViewById(R.id.iv);


                    tv1.setText("" + vertical_card.get(i * 2).getName());
                    if (!StringUtils.isBlank(vertical_card.get(i * 2).getNameColor())) {
                        tv1.setTextColor(Color.parseColor(vertical_card.get(i * 2).getNameColor()));
                    }
                    Picasso.with(context)
                            .load("http://services.example"
                                    + vertical_card.get(i * 2).getImageUrl())
                            .placeholder(R.drawable.home_ver)
                            .error(R.drawable.home_ver)
                            .transform(transformation).into(iv1);
                    // A comment for which isBlank returns true is left unset. The line stays
                    // visible with its layout text.
                    if (!StringUtils.isBlank(vertical_card.get(i * 2)
                            .getComment())) {
                        tv2.setText(""
                                + vertical_card.get(i * 2).getComment());
                    }
                    // Clicking anywhere in the left half opens item 2i.
                    viewLL.findViewById(R.id.ll3_home_ll1).setOnClickListener(
                            new ItemClickListener(hm.getValue().get(i * 2)));
                    if (!(i == count - 1 && (size % 2 == 1))) {
                        tv3.setText("" + vertical_card.get(i * 2 + 1).getName());
                        if (!StringUtils.isBlank(vertical_card.get(i * 2 + 1).getNameColor())) {
                            tv3.setTextColor(Color.parseColor(vertical_card.get(i * 2 + 1).getNameColor()));
                        }
                        if (!StringUtils.isBlank(""
                                + vertical_card.get(i * 2 + 1).getComment())) {
                            tv4.setText(""
                                    + vertical_card.get(i * 2 + 1).getComment());
                        }
                        Picasso.with(context)
                                .load("http://services.example"
                                        + vertical_card.get(i * 2 + 1)
                                        .getImageUrl())
                                .placeholder(R.drawable.home_ver)
                                .error(R.drawable.home_ver)
                                .transform(transformation).into(iv2);
                        viewLL.findViewById(R.id.ll3_home_ll2)
                                .setOnClickListener(
                                        new ItemClickListener(hm
                                                .getValue()
                                                .get(i * 2 + 1)));

                        // On screens narrower than 720 px, hides the comment and third line in
                        // both cards of a full row. The check sits inside the full-row branch, so
                        // a last row holding one card keeps those lines.
                        if (CommonUtils.getScreenW(context) < 720) {
                            tv4.setVisibility(View.GONE);
                            tv6.setVisibility(View.GONE);
                            tv2.setVisibility(View.GONE);
                            tv5.setVisibility(View.GONE);
                        }

                    }
                    addView(viewLL, childParams);
                }
            }

            // Two-item rows with titles from addModuleTitle. Icons use avatar_default as
            // placeholder and error image, and comments are always written, even when blank.
            if ("box_2".equals(hm.getModuleType())) {
                addModuleTitle(hm);
                final List<HomeModuleItem> box_2 = hm.getValue();
                int size = box_2.size();
                // Same row arithmetic as the core rows: 3 items give 2 rows, and the second row
                // has only its left cell filled.
                int count = (int) Math.ceil(size / 2.0);
                MyApplication.get().logger.d("homeTAG BOX_2 size=" + size);
                MyApplication.get().logger.d("homeTAG BOX_2 count=" + count);

                for (int i = 0; i < count; i++) {
                    LinearLayout viewLL = (LinearLayout) inflate(context,
                            R.layout.home_page_box2, null);
                    TextView tv1 = (TextView) viewLL.findViewById(
                            R.id.ll3_home_ll1).findViewById(R.id.tv1);
                    TextView tv2 = (TextView) viewLL.findViewById(
                            R.id.ll3_home_ll1).findViewById(R.id.tv2);
                    TextView tv3 = (TextView) viewLL.findViewById(
                            R.id.ll3_home_ll2).findViewById(R.id.tv1);
                    TextView tv4 = (TextView) viewLL.findViewById(
                            R.id.ll3_home_ll2).findViewById(R.id.tv2);
                    ImageView iv1 = (ImageView) viewLL.findViewById(
                            R.id.ll3_home_ll1).findViewById(R.id.iv);
                    ImageView iv2 = (ImageView) viewLL.findViewById(
                            R.id.ll3_home_ll2).findViewById(R.id.iv);

                    tv1.setText("" + box_2.get(i * 2).getName());
                    if (!StringUtils.isBlank(box_2.get(i * 2).getNameColor())) {
                        tv1.setTextColor(Color.parseColor(box_2.get(i * 2).getNameColor()));
                    }
                    Picasso.with(context)
                            .load("http://services.example"
                                    + box_2.get(i * 2).getImageUrl())
                            .placeholder(R.drawable.avatar_default)
                            .error(R.drawable.avatar_default).into(iv1);
                    // The comment is set without a blank check, so an empty comment leaves an
                    // empty line and not a hidden one.
                    tv2.setText("" + box_2.get(i * 2).getComment());
                    viewLL.findViewById(R.id.ll3_home_ll1).setOnClickListener(
                            new ItemClickListener(hm.getValue().get(i * 2)));
                    if (!(i == count - 1 && (size % 2 == 1))) {
                        tv3.setText("" + box_2.get(i * 2 + 1).getName());
                        if (!StringUtils.isBlank(box_2.get(i * 2 + 1).getNameColor())) {
                            tv3.setTextColor(Color.parseColor(box_2.get(i * 2 + 1).getNameColor()));
                        }
                        tv4.setText("" + box_2.get(i * 2 + 1).getComment());
                        Picasso.with(context)
                                .load("http://services.example"
                                        + box_2.get(i * 2 + 1).getImageUrl())
                                .placeholder(R.drawable.avatar_default)
                                .error(R.drawable.avatar_default).into(iv2);
                        // 跳转
                        viewLL.findViewById(R.id.ll3_home_ll2)
                                .setOnClickListener(
                                        new ItemClickListener(hm
                                                .getValue()
                                                .get(i * 2 + 1)));

                    }
                    // Rows are appended with childParams, directly after the title row.
                    addView(viewLL, childParams);
                }
            }

            // Rows of three items. The last row may hold one, two or three items, depending on the
            // remainder of the item count divided by three.
            if ("box_3".equals(hm.getModuleType())) {
                addModuleTitle(hm);
                final List<HomeModuleItem> box_3 = hm.getValue();
                int size = box_3.size();
                // Example: 7 items give ceil(7 / 3.0) = 3 rows, and row i holds items 3i, 3i+1 and
                // 3i+2.
                int count = (int) Math.ceil(size / 3.0);
                MyApplication.get().logger.d("homeTAG BOX_3 size=" + size);
                MyApplication.get().logger.d("homeTAG BOX_3 count=" + count);

                for (int i = 0; i < count; i++) {
                    LinearLayout viewLL = (LinearLayout) inflate(
                            context, R.layout.home_page_box3, null);

                    TextView tv1 = (TextView) viewLL.findViewById(
                            R.id.ll4_home_ll1).findViewById(R.id.tv1);
                    TextView tv2 = (TextView) viewLL.findViewById(
                            R.id.ll4_home_ll1).findViewById(R.id.tv2);
                    ImageView iv1 = (ImageView) viewLL.findViewById(
                            R.id.ll4_home_ll1)
                            .findViewById(R.id.iv);
                    TextView tv3 = (TextView) viewLL.findViewById(
                            R.id.ll4_home_ll2).findViewById(R.id.tv1);
                    TextView tv4 = (TextView) viewLL.findViewById(
                            R.id.ll4_home_ll2).findViewById(R.id.tv2);
                    ImageView iv2 = (ImageView) viewLL.findViewById(
                            R.id.ll4_home_ll2)
                            .findViewById(R.id.iv);
                    TextView tv5 = (TextView) viewLL.findViewById(
                            R.id.ll4_home_ll3).findViewById(R.id.tv1);
                    TextView tv6 = (TextView) viewLL.findViewById(
                            R.id.ll4_home_ll3).findViewById(R.id.tv2);
                    ImageView iv3 = (ImageView) viewLL.findViewById(
                            R.id.ll4_home_ll3)
                            .findViewById(R.id.iv);
                    // Example: with 7 items the last row (i 2, remainder 1) shows only item 6.
                    // With 8 items (remainder 2) it shows items 6 and 7. Cells left unfilled keep
                    // their layout content and have no listener.
                    int lastCount = count - 1;
                    if (i == lastCount && (size % 3 == 1)) {
                        tv1.setText("" + box_3.get(i * 3).getName());
                        if (!StringUtils.isBlank(box_3.get(i * 3).getNameColor())) {
                            tv1.setTextColor(Color.parseColor(box_3.get(i * 3).getNameColor()));
                        }
                        tv2.setText("" + box_3.get(i * 3).getComment());
                        Picasso.with(context)
                                .load("http://services.example"
                                        + box_3.get(i * 3).getImageUrl())
                                .placeholder(R.drawable.avatar_default)
                                .error(R.drawable.avatar_default).into(iv1);
                        viewLL.findViewById(R.id.ll4_home_ll1)
                                .setOnClickListener(
                                        new ItemClickListener(hm.getValue()
                                                .get(i * 3)));
                    } else if (i == lastCount && (size % 3 == 2)) {
                        tv1.setText("" + box_3.get(i * 3).getName());
                        if (!StringUtils.isBlank(box_3.get(i * 3).getNameColor())) {
                            tv1.setTextColor(Color.parseColor(box_3.get(i * 3).getNameColor()));
                        }
                        tv2.setText("" + box_3.get(i * 3).getComment());
                        Picasso.with(context)
                                .load("http://services.example"
                                        + box_3.get(i * 3).getImageUrl())
                                .placeholder(R.drawable.avatar_default)
                                .error(R.drawable.avatar_default).into(iv1);
                        viewLL.findViewById(R.id.ll4_home_ll1)
                                .setOnClickListener(
                                        new ItemClickListener(hm.getValue()
                                                .get(i * 3)));

                        tv3.setText("" + box_3.get(i * 3 + 1).getName());
                        if (!StringUtils.isBlank(box_3.get(i * 3 + 1).getNameColor())) {
                            tv3.setTextColor(Color.parseColor(box_3.get(i * 3 + 1).getNameColor()));
                        }
                        tv4.setText("" + box_3.get(i * 3 + 1).getComment());
                        Picasso.with(context)
                                .load("http://services.example"
                                        + box_3.get(i * 3 + 1)
                                        .getImageUrl()).placeholder(R.drawable.avatar_default)
                                .error(R.drawable.avatar_default).into(iv2);
                        viewLL.findViewById(R.id.ll4_home_ll2)
                                .setOnClickListener(
                                        new ItemClickListener(hm.getValue()
                                                .get(i * 3 + 1)));
                    } else {
                        tv1.setText("" + box_3.get(i * 3).getName());
                        if (!StringUtils.isBlank(box_3.get(i * 3).getNameColor())) {
                            tv1.setTextColor(Color.parseColor(box_3.get(i * 3).getNameColor()));
                        }
                        tv2.setText("" + box_3.get(i * 3).getComment());
                        Picasso.with(context)
                                .load("http://services.example"
                                        + box_3.get(i * 3).getImageUrl())
                                .placeholder(R.drawable.avatar_default)
                                .error(R.drawable.avatar_default).into(iv1);
                        viewLL.findViewById(R.id.ll4_home_ll1)
                                .setOnClickListener(
                                        new ItemClickListener(hm.getValue()
                                                .get(i * 3)));

                        tv3.setText("" + box_3.get(i * 3 + 1).getName());
                        if (!StringUtils.isBlank(box_3.get(i * 3 + 1).getNameColor())) {
                            tv3.setTextColor(Color.parseColor(box_3.get(i * 3 + 1).getNameColor()));
                        }
                        tv4.setText("" + box_3.get(i * 3 + 1).getComment());
                        Picasso.with(context)
                                .load("http://services.example"
                                        + box_3.get(i * 3 + 1)
                                        .getImageUrl()).placeholder(R.drawable.avatar_default)
                                .error(R.drawable.avatar_default).into(iv2);
                        viewLL.findViewById(R.id.ll4_home_ll2)
                                .setOnClickListener(
                                        new ItemClickListener(hm.getValue()
                                                .get(i * 3 + 1)));

                        tv5.setText("" + box_3.get(i * 3 + 2).getName());
                        if (!StringUtils.isBlank(box_3.get(i * 3 + 2).getNameColor())) {
                            tv5.setTextColor(Color.parseColor(box_3.get(i * 3 + 2).getNameColor()));
                        }
                        tv6.setText("" + box_3.get(i * 3 + 2).getComment());
                        Picasso.with(context)
                                .load("http://services.example"
                                        + box_3.get(i * 3 + 2)
                                        .getImageUrl()).placeholder(R.drawable.avatar_default)
                                .error(R.drawable.avatar_default).into(iv3);
                        viewLL.findViewById(R.id.ll4_home_ll3)
                                .setOnClickListener(
                                        new ItemClickListener(hm.getValue()
                                                .get(i * 3 + 2)));
                    }

                    addView(viewLL, childParams);
                }
            }

            // One block with up to two cells. Each cell is filled only if the list is long enough,
            // and the block is added even when the list is empty.
            if ("line_2".equals(hm.getModuleType())) {
                addModuleTitle(hm);
                LinearLayout viewLL = (LinearLayout) inflate(context,
                        R.layout.home_page_line2, null);

                // Both cells reuse the same inner ids (home_ll1_iv1, home_ll1_tv11,
                // home_ll1_tv12), so lookups start from each cell's container.
                ImageView iv1 = (ImageView) viewLL.findViewById(
                        R.id.home_ll2_iv1_v211).findViewById(
                        R.id.home_ll1_iv1);
                TextView tv1 = (TextView) viewLL.findViewById(
                        R.id.home_ll2_iv1_v211).findViewById(
                        R.id.home_ll1_tv11);
                TextView tv2 = (TextView) viewLL
                        .findViewById(R.id.home_ll2_iv1_v211)
                        .findViewById(R.id.home_ll1_tv12);
                ImageView iv2 = (ImageView) viewLL.findViewById(
                        R.id.home_ll2_iv2_v211).findViewById(
                        R.id.home_ll1_iv1);
                TextView tv3 = (TextView) viewLL.findViewById(
                        R.id.home_ll2_iv2_v211).findViewById(
                        R.id.home_ll1_tv11);
                TextView tv4 = (TextView) viewLL.findViewById(
                        R.id.home_ll2_iv2_v211).findViewById(
                        R.id.home_ll1_tv12);
                List<HomeModuleItem> line_2 = hm.getValue();
                // With one item, only the first cell is filled. The second cell keeps its layout
                // content and gets no click listener.
                if (line_2.size() >= 1) {
                    tv1.setText("" + line_2.get(0).getName());
                    if (!StringUtils.isBlank(line_2.get(0).getNameColor())) {
                        tv1.setTextColor(Color.parseColor(line_2.get(0).getNameColor()));
                    }
                    tv2.setText("" + line_2.get(0).getComment());
                    Picasso.with(context)
                            .load("http://services.example"
                                    + line_2.get(0).getImageUrl())
                            .placeholder(R.drawable.avatar_default)
                            .error(R.drawable.avatar_default)
                            .into(iv1);
                    // 跳转
                    viewLL.findViewById(R.id.home_ll2_iv1_v211)
                            .setOnClickListener(
                                    new ItemClickListener(hm.getValue().get(
                                            0)));
                }

                if (line_2.size() >= 2) {
                    tv3.setText("" + line_2.get(1).getName());
                    if (!StringUtils.isBlank(line_2.get(1).getNameColor())) {
                        tv3.setTextColor(Color.parseColor(line_2.get(1).getNameColor()));
                    }
                    tv4.setText("" + line_2.get(1).getComment());
                    Picasso.with(context)
                            .load("http://services.example"
                                    + line_2.get(1).getImageUrl())
                            .placeholder(R.drawable.avatar_default)
                            .error(R.drawable.avatar_default)
                            .into(iv2);
                    // 跳转
                    viewLL.findViewById(R.id.home_ll2_iv2_v211)
                            .setOnClickListener(
                                    new ItemClickListener(hm.getValue().get(
                                            1)));
                }
                // The block is added whatever the item count.
                addView(viewLL, childParams);
            }

            // Same pattern as line_2 with three cells. Each cell is filled and made clickable only
            // when an item exists at its index.
            if ("line_3".equals(hm.getModuleType())) {
                addModuleTitle(hm);
                LinearLayout viewLL = (LinearLayout) inflate(context,
                        R.layout.home_page_line3, null);

                ImageView iv1 = (ImageView) viewLL.findViewById(
                        R.id.ll1_home_ll1).findViewById(R.id.home_ll1_iv1);
                ImageView iv2 = (ImageView) viewLL.findViewById(
                        R.id.ll1_home_ll2).findViewById(R.id.home_ll1_iv1);
                ImageView iv3 = (ImageView) viewLL.findViewById(
                        R.id.ll1_home_ll3).findViewById(R.id.home_ll1_iv1);

                TextView tv11 = (TextView) viewLL
                        .findViewById(R.id.ll1_home_ll1).findViewById(
                                R.id.home_ll1_tv11);
                TextView tv12 = (TextView) viewLL
                        .findViewById(R.id.ll1_home_ll1).findViewById(
                                R.id.home_ll1_tv12);
                TextView tv21 = (TextView) viewLL
                        .findViewById(R.id.ll1_home_ll2).findViewById(
                                R.id.home_ll1_tv11);
                TextView tv22 = (TextView) viewLL
                        .findViewById(R.id.ll1_home_ll2).findViewById(
                                R.id.home_ll1_tv12);
                TextView tv31 = (TextView) viewLL
                        .findViewById(R.id.ll1_home_ll3).findViewById(
                                R.id.home_ll1_tv11);
                TextView tv32 = (TextView) viewLL
                        .findViewById(R.id.ll1_home_ll3).findViewById(
                                R.id.home_ll1_tv12);
                List<HomeModuleItem> line_3 = hm.getValue();

                // The size checks are cumulative: with 2 items the first two cells are filled and
                // the third keeps its defaults.
                if (line_3.size() >= 1) {
                    tv11.setText("" + line_3.get(0).getName());

                    if (!StringUtils.isBlank(line_3.get(0).getNameColor())) {
                        tv11.setTextColor(Color.parseColor(line_3.get(0).getNameColor()));
                    }
                    tv12.setText("" + line_3.get(0).getComment());
                    Picasso.with(context)
                            .load("http://services.example"
                                    + line_3.get(0).getImageUrl())
                            .placeholder(R.drawable.avatar_default)
                            .error(R.drawable.avatar_default)
                            .into(iv1);
                    // 跳转
                    viewLL.findViewById(R.id.ll1_home_ll1)
                            .setOnClickListener(
                                    new ItemClickListener(hm.getValue().get(
                                            0)));
                }

                if (line_3.size() >= 2) {
                    tv21.setText("" + line_3.get(1).getName());
                    if (!StringUtils.isBlank(line_3.get(1).getNameColor())) {
                        tv21.setTextColor(Color.parseColor(line_3.get(1).getNameColor()));
                    }
                    tv22.setText("" + line_3.get(1).getComment());
                    Picasso.with(context)
                            .load("http://services.example"
                                    + line_3.get(1).getImageUrl())
                            .placeholder(R.drawable.avatar_default)
                            .error(R.drawable.avatar_default)
                            .into(iv2);
                    // 跳转
                    viewLL.findViewById(R.id.ll1_home_ll2)
                            .setOnClickListener(
                                    new ItemClickListener(hm.getValue().get(
                                            1)));
                }

                if (line_3.size() >= 3) {
                    tv31.setText("" + line_3.get(2).getName());
                    if (!StringUtils.isBlank(line_3.get(2).getNameColor())) {
                        tv31.setTextColor(Color.parseColor(line_3.get(2).getNameColor()));
                    }
                    tv32.setText("" + line_3.get(2).getComment());
                    Picasso.with(context)
                            .load("http://services.example"
                                    + line_3.get(2).getImageUrl())
                            .placeholder(R.drawable.avatar_default)
                            .error(R.drawable.avatar_default)
                            .into(iv3);
                    // 跳转
                    viewLL.findViewById(R.id.ll1_home_ll3)
                            .setOnClickListener(
                                    new ItemClickListener(hm.getValue().get(
                                            2)));
                }

                // The block is added even when the list is empty.
                addView(viewLL, childParams);
            }

            // Builds a list block with ModuleListAdapter, which produces one list row per item in
            // the module.
            if ("list".equals(hm.getModuleType())) {
                addModuleTitle(hm);
                LinearLayout viewLL = (LinearLayout) inflate(context,
                        R.layout.home_page_list, null);
                MyListView lv = (MyListView) viewLL
                        .findViewById(R.id.home_ll5_lv);

                final ModuleListAdapter adapter = new ModuleListAdapter(
                        context);
                // The adapter is attached first and then given the module's items through setData.
                lv.setAdapter(adapter);
                adapter.setData(hm.getValue());
                addView(viewLL, childParams);
            }

            // Same structure as the list block, but uses SingleListAdapter and the single-list
            // layout.
            if ("single".equals(hm.getModuleType())) {
                addModuleTitle(hm);
                LinearLayout viewLL = (LinearLayout) inflate(context,
                        R.layout.home_page_list_single, null);
                MyListView lv = (MyListView) viewLL
                        .findViewById(R.id.home_ll5_lv);
                final SingleListAdapter adapter = new SingleListAdapter(
                        context);
                lv.setAdapter(adapter);
                adapter.setData(hm.getValue());
                addView(viewLL, childParams);
            }

            // Builds one news row from the module's first item. The row shows its name, optional
            // colour, image, and the source and date from the item's detail object.
            if ("news".equals(hm.getModuleType())) {
                addModuleTitle(hm);
                LinearLayout viewLL = (LinearLayout) inflate(context,
                        R.layout.home_page_news, null);
                TextView tv1 = (TextView) viewLL
                        .findViewById(R.id.home_ll2_tv1);
                TextView tv2 = (TextView) viewLL
                        .findViewById(R.id.home_ll2_tv2);
                TextView tv3 = (TextView) viewLL
                        .findViewById(R.id.home_ll2_tv3);
                ImageView iv1 = (ImageView) viewLL
                        .findViewById(R.id.home_ll2_iv);
                List<HomeModuleItem> news = hm.getValue();
                tv1.setText("" + news.get(0).getName());
                if (!StringUtils.isBlank(news.get(0).getNameColor())) {
                    tv1.setTextColor(Color.parseColor(news.get(0).getNameColor()));
                }
                // Source and date come from getDetail() and not from the item itself. The
                // empty-string prefix turns them into text.
                tv2.setText("" + news.get(0).getDetail().getSource());
                tv3.setText("" + news.get(0).getDetail().getDate());
                Picasso.with(context)
                        .load("http://services.example"
                                + hm.getValue().get(0).getImageUrl())
                        .placeholder(R.drawable.avatar_default)
                        .error(R.drawable.avatar_default).into(iv1);
                // The whole row container is clickable and opens the first item.
                viewLL.findViewById(R.id.home_ll2).setOnClickListener(
                        new ItemClickListener(hm.getValue().get(0)));
                addView(viewLL, childParams);
            }

            // Both types share one pager block. Only the height ratio differs between them.
            if ("carousel".equals(hm.getModuleType()) || "banner".equals(hm.getModuleType())) {
                addModuleTitle(hm);
                LinearLayout carouselLayout = (LinearLayout) inflate(context, R.layout.home_page_carousel, null);
                // Overwrites the shared banner fields. A later carousel or banner module in the
                // same response takes over the fields the handler and dots use.
                bannerItems = hm.getValue();
                bannerBottomLayout = (RelativeLayout) carouselLayout.findViewById(R.id.banner_bottom_rl);
                viewPager = (ViewPager) carouselLayout.findViewById(R.id.top_view_pager);
                indicatorLayout = (LinearLayout) carouselLayout.findViewById(R.id.view_indicater);
                introduceView = (TextView) carouselLayout.findViewById(R.id.view_pager_introduce);
                if (bannerItems.size() != 0) {
                    viewPager.setVisibility(VISIBLE);
                    bannerBottomLayout.setVisibility(VISIBLE);
                    // Reset before initIndicators enables dot 0, so onPageSelected's later
                    // comparison starts from the same index.
                    currentIndex = 0;
                    // The adapter receives the banner list, which must be non-empty here because
                    // its modulo arithmetic divides by the list size.
                    BannerPagerAdapter adapter = new BannerPagerAdapter(bannerItems, getContext());
                    viewPager.setAdapter(adapter);
                    // initIndicators jumps the pager before setupPageListeners attaches the page
                    // listener, so that jump does not reach onPageSelected. This works because the
                    // target page maps to item 0, whose dot is already enabled.
                    initIndicators();
                    setupPageListeners();
                    if ("carousel".equals(hm.getModuleType())) {
                        // The carousel height is screen width * 240 / 750 in integer arithmetic.
                        // Example: 1080 * 240 / 750 = 345.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.getScreenW(context) * 240 / 750);
                        viewPager.setLayoutParams(layoutParams);
                    } else if ("banner".equals(hm.getModuleType())) {
                        // The banner height is screen width * 334 / 720. Example: 1080 * 334 / 720
                        // = 501.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CommonUtils.getScreenW(context) * 334 / 720);
                        viewPager.setLayoutParams(layoutParams);
                    }
                } else {
                    // With no items, the pager and its bottom bar are hidden, but the block and
                    // any title row are still added.
                    viewPager.setVisibility(GONE);
                    bannerBottomLayout.setVisibility(GONE);
                }
                // Added with childParams right after the module's title row.
                addView(carouselLayout, childParams);
            }
        }
    }

    /**
     * Rebuilds one dot per banner item and starts the auto-scroll loop. The pager starts at page
     * size * 10000; with 3 items that is page 30000, and 30000 % 3 = 0 matches the enabled first
     * dot.
     */
    private void initIndicators() {
        if (bannerItems.size() > 0) {
            introduceView.setVisibility(VISIBLE);
            // Clears dots left from a previous banner so they are not duplicated when the pager is
            // rebuilt.
            indicatorLayout.removeAllViews();
            for (int i = 0; i < bannerItems.size(); i++) {
                ImageView indicatorView = new ImageView(getContext());
                // The dot drawable is shared by all dots. The enabled flag marks the dot for the
                // current page.
                indicatorView.setBackgroundResource(R.drawable.point_selecter);
                if (i == 0) {
                    indicatorView.setEnabled(true);
                } else {
                    indicatorView.setEnabled(false);
                }
                LayoutParams indicatorLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    // Every dot except the first gets a 20 px left gap. The value is in raw
                    // pixels, so the gap looks different on screens of different density.
                    indicatorLayout.leftMargin = 20;
                }
                indicatorView.setLayoutParams(indicatorLayout);
                this.indicatorLayout.addView(indicatorView);
            }
            // start far into the virtually endless pager so it can scroll both ways
            viewPager.setCurrentItem(bannerItems.size() * 10000);
            // Cancels any tick still pending from an earlier banner or an earlier load, so only
            // one five-second loop runs at a time.
            autoScrollHandler.removeCallbacksAndMessages(null);
            autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
        } else {
            // An empty list hides the introduction text, and no timer is started.
            introduceView.setVisibility(GONE);
        }
    }

    /**
     * Keeps the dots in step with the pager. There is no touch-driven pausing: the touch listener
     * leaves all touch handling to the pager.
     */
    private void setupPageListeners() {
        // setOnPageChangeListener replaces any listener set before, so only the latest listener
        // updates the dots.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (bannerItems.size() != 0) {
                    // Maps the unbounded page position to an item index. Example: page 30004 with
                    // 3 items gives 30004 % 3 = 1.
                    int itemPosition = position % bannerItems.size();
                    ImageView newPointView = (ImageView) indicatorLayout
                            .getChildAt(itemPosition);
                    // The new dot is enabled first. The previous dot is disabled only when it is a
                    // different dot, so re-selecting the same item leaves its dot lit.
                    newPointView.setEnabled(true);
                    if (itemPosition != currentIndex) {
                        indicatorLayout.getChildAt(currentIndex).setEnabled(false);
                    } else {
                        indicatorLayout.getChildAt(currentIndex).setEnabled(true);
                    }
                    // Records the new dot so the next page change knows which dot to disable.
                    currentIndex = itemPosition;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                event.getAction();
                // Returning false lets the ViewPager process the same touch events, so swiping
                // keeps working.
                return false;
            }
        });
    }


    /**
     * Serves an effectively endless run of pages over a finite item list. Each position is mapped
     * back to an item with position % items.size(). A new ImageView is built for every page the
     * pager creates.
     */
    class BannerPagerAdapter extends PagerAdapter {
        private List<HomeModuleItem> items = new ArrayList<>();
        private Context context;

        public BannerPagerAdapter(List<HomeModuleItem> items, Context mContext) {
            this.items = items;
            context = mContext;
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages let the pager move forward for as long as the timer runs,
            // without reaching an end.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough here.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Example: page 30001 with 3 items gives real position 1. The list must be non-empty,
            // otherwise the modulo divides by zero.
            final int realPosition = position % items.size();
            ImageView iv = new ImageView(context);
            // Builds the image address by appending the item's relative path to the fixed host
            // prefix.
            String bannerUrl = "http://services.example" + items.get(realPosition).getImageUrl();
            Picasso.with(context).load(bannerUrl).placeholder(R.drawable.banner_default).error(R.drawable.banner_default).into(iv);
            // FIT_XY stretches the image to fill the pager. The pager's height was set from the
            // screen width when the block was built.
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // The page must be added to the container before it is returned, because ViewPager
            // expects instantiateItem to attach the view it returns.
            container.addView(iv);
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap stops the auto-scroll loop. It restarts only when initIndicators runs
                    // again for a newly built pager.
                    autoScrollHandler.removeCallbacksAndMessages(null);
                    // Passes the tapped item to the application's shared click handling, with the
                    // adapter's context and an empty string as the last argument.
                    MyApplication.get().clickEvent(items.get(realPosition), context, "");

                }
            });
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this position. The
            // isViewFromObject identity check makes the object and the view the same.
            container.removeView((View) object);
        }
    }


    /**
     * Removes every module block at once. A following load builds all blocks again.
     */
    public void removeView() {
        removeAllViews();
    }

    /**
     * One instance is created per cell, and each keeps its own lastClickTime, so the repeat-click
     * check applies per cell and not across the whole screen.
     */
    class ItemClickListener implements OnClickListener {
        HomeModuleItem item;

        public ItemClickListener(HomeModuleItem item) {
            this.item = item;
        }

        /**
         * Starting at 0 makes the first tap always pass, because the current time far exceeds the
         * delay constant.
         */
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            // A null item makes the click do nothing.
            if (item == null) {
                return;
            }
            Calendar cal = Calendar.getInstance();
            // Wall-clock time in milliseconds. It is compared with the time of the last accepted
            // tap.
            long now = cal.getTimeInMillis();
            // ignore repeated clicks within one second
            if ((now - lastClickTime) > NoDoubleClickListener.MIN_CLICK_DELAY_TIME) {
                // Only accepted taps update lastClickTime. A rejected tap does not extend the
                // waiting window.
                lastClickTime = now;
                // Uses the outer view's context, not the view that was tapped.
                MyApplication.get().clickEvent(item, context, "");
            }
        }
    }
}
