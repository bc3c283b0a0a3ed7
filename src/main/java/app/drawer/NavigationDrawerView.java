/*
 * Builds the drawer's menu. buildMenuItems assembles menu strings from the activity's flags and
 * URLs, and addDrawerViews then removes duplicates, moves the member entry and wraps each string
 * in a row with icons taken from a MenuEntry parsed from it. MenuAdapter renders those rows from
 * the shared menuItems list and adds a count badge whose numbers come from badgeStore, which
 * refreshBadges loads for the current member. footerItems is a fixed list of five targets that
 * findFooterIndex matches entries against. setOnClickListener must run before rows are inflated,
 * because the listener is attached only then.
 */
package app.drawer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import app.model.CartStore;
import app.prefs.AppPreferences;
import app.prefs.AssetBitmapLoader;
import jp.gartador.sobaman.R;
import jp.gartador.sobaman.RootActivityImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationDrawerView extends LinearLayout
{
    /**
     * Five entries in the order menu, cart, order, help, contact, rebuilt by buildFooterItems.
     */
    private ArrayList<String> footerItems;
    private RootActivityImpl activity;
    /**
     * Cleared in the constructor when the activity has member mode disabled; buildMenuItems picks
     * its layout from it.
     */
    private boolean memberMode = true;
    /**
     * Badge counts for the current member, loaded by refreshBadges; while null every badge count
     * is 0.
     */
    CartStore badgeStore = null;
    private Context context;
    private Resources resources;
    /**
     * Menu strings, one per row; an optional last comma-separated field acts as a visibility flag.
     * Each adapter row reads its label and icons from the string at the same index.
     */
    private ArrayList<String> menuItems;
    /**
     * Kept here rather than registered on the drawer, then handed to each row button when the row
     * is first inflated.
     */
    private OnClickListener clickListener;
    private ListView menuList;
    MenuAdapter menuAdapter;

    public class MenuItem2
    {
        /**
         * Created lazily in getView; the two drawables are filled in addDrawerViews.
         */
        private MenuEntry button;
        private Drawable imageOn;
        private Drawable imageOff;

        public void setImageOff(Drawable image) {
            this.imageOff = image;
        }

        public void setImageOn(Drawable image) {
            this.imageOn = image;
        }
    }
    
    public class MenuAdapter extends ArrayAdapter<MenuItem2>
    {
        private LayoutInflater inflater;

        public MenuAdapter(Context context, int resource, List<MenuItem2> objects)
        {
            super(context, resource, objects);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return NavigationDrawerView.this.menuItems != null ? NavigationDrawerView.this.menuItems.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItem2 menuItem = getItem(position);

            // Only a freshly inflated row gets a new MenuEntry, setMenuItem and the click
            // listener; a recycled convertView skips this block and is refreshed only through
            // bindIcons below.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.drawer_layout, null);
                FrameLayout cellFrame = convertView.findViewById(R.id.drawer_cell_frame);
                menuItem.button = new MenuEntry(NavigationDrawerView.this.context);
                menuItem.button.setTag("NavigationButton");
                // The id is the position the button was first created for, even after the view is
                // recycled.
                menuItem.button.setId(position);
                cellFrame.addView(menuItem.button);

                int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, NavigationDrawerView.this.resources.getDisplayMetrics());
                FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                buttonParams.gravity = Gravity.LEFT;
                menuItem.button.setLayoutParams(buttonParams);

                NavigationDrawerView.this.bindNavigationLabel(position, menuItem.button);
                NavigationDrawerView.this.attachClickListener(position, menuItem.button);
            }
            // Found by tag, so this also works for recycled views whose button was created for
            // another row.
            MenuEntry rowButton = convertView.findViewWithTag("NavigationButton");
            NavigationDrawerView.this.bindIcons(position, rowButton, menuItem.imageOn, menuItem.imageOff);

            // When getTouchScaleX returns 480 the button height is set to 41.666 dp; otherwise the
            // height set at creation is left as it is.
            if (NavigationDrawerView.this.activity.getTouchScaleX() == 480) {
                int buttonHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 41.666F, NavigationDrawerView.this.resources.getDisplayMetrics());
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)rowButton.getLayoutParams();
                layoutParams.height = buttonHeight;
                rowButton.setLayoutParams(layoutParams);
            }

            // With an empty user id, the badge view is hidden and the row is returned.
            if (AppPreferences.getInstance(getContext()).getUserId(activity.appId).equals("")) {
                convertView.findViewById(R.id.textView1).setVisibility(View.INVISIBLE);
                return convertView;
            }

            // The badge starts hidden and is shown at the end only once a nonzero count is known.
            TextView textView = convertView.findViewById(R.id.textView1);
            textView.bringToFront();
            textView.setTextColor( Color.WHITE );
            textView.setVisibility( View.INVISIBLE );

            // Coupon, news, timeline and ticket badges show the size of the matching id list in
            // badgeStore, while a stamp badge uses 1 only to signal that a stamp id exists. A
            // missing store or list leaves the count at 0.
            int badgeCount = 0;
            if(rowButton.badgeType == MenuEntry.BadgeType.BADGE_COUPON) {
                if( badgeStore == null )
                    badgeCount = 0;
                else if( badgeStore.couponIds == null )
                    badgeCount = 0;
                else
                    badgeCount = badgeStore.couponIds.size();
            } else if(rowButton.badgeType == MenuEntry.BadgeType.BADGE_NEWS) {
                if( badgeStore == null )
                    badgeCount = 0;
                else if( badgeStore.newsIds == null )
                    badgeCount = 0;
                else
                    badgeCount = badgeStore.newsIds.size();
            } else if(rowButton.badgeType == MenuEntry.BadgeType.BADGE_TIMELINE) {
                if( badgeStore == null )
                    badgeCount = 0;
                else if( badgeStore.timelineIds == null )
                    badgeCount = 0;
                else
                    badgeCount = badgeStore.timelineIds.size();
            } else if(rowButton.badgeType == MenuEntry.BadgeType.BADGE_STAMP) {
                if( badgeStore != null && badgeStore.stampIds != null && badgeStore.stampIds.size() > 0 && badgeStore.stampIds.size() > 0)
                    badgeCount = 1;
            } else if(rowButton.badgeType == MenuEntry.BadgeType.BADGE_TICKET) {
                if( badgeStore == null )
                    badgeCount = 0;
                else if( badgeStore.ticketIds == null )
                    badgeCount = 0;
                else
                    badgeCount = badgeStore.ticketIds.size();
            }

            // The margin, text size and fixed badge size all scale with getScaleRatio; for example
            // 20 dp at density 2 with a ratio of 1.5 gives a 60 px margin.
            int badgeRightMargin = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0F, NavigationDrawerView.this.resources.getDisplayMetrics()) * NavigationDrawerView.this.activity.getScaleRatio());

            textView.setTextSize( 12.0F * NavigationDrawerView.this.activity.getScaleRatio() );
            // There are three cases: 0 hides the badge; 2 to 9 use a fixed square of 21 dp,
            // scaled; 1 and counts of 10 or more wrap their text, with 1 shown as NEW and larger
            // counts shown as the number, so 12 shows 12.
            if( badgeCount == 0 ) {
                textView.setVisibility(View.INVISIBLE);

                return convertView;
            } else if( 1 < badgeCount && badgeCount < 10 ) {
                int badgeSize = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21.0F, NavigationDrawerView.this.resources.getDisplayMetrics()) * NavigationDrawerView.this.activity.getScaleRatio());

                FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(badgeSize, badgeSize);
                badgeParams.gravity = (Gravity.CENTER_VERTICAL |Gravity.RIGHT); 
                badgeParams.rightMargin = badgeRightMargin;
                textView.setLayoutParams(badgeParams);
                textView.setText( String.valueOf(badgeCount) );
            } else {
                FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                badgeParams.gravity = (Gravity.CENTER_VERTICAL |Gravity.RIGHT); 
                badgeParams.rightMargin = badgeRightMargin;
                textView.setLayoutParams(badgeParams);
                if( badgeCount == 1 )
                    textView.setText( "NEW" );
                else
                    textView.setText( String.valueOf(badgeCount) );
            }
            if( badgeCount != 0 )
                textView.setVisibility(View.VISIBLE);

            return convertView;
       }
    }

    /**
     * The context must be a RootActivityImpl, because the menu strings, flags and scale values are
     * all read from it.
     */
    public NavigationDrawerView(Context context)
    {
        super(context);

        this.context = context;
        this.activity = ((RootActivityImpl)this.context);
        this.resources = this.context.getResources();

        if (!this.activity.memberModeEnabled) {
            this.memberMode = false;
        }
    }

    // MEMBERの項目を設定された位置へ移動する
    private void moveMemberEntry() {
        // Does nothing unless the setting is enabled; position 1 and negative positions also leave
        // the list unchanged.
        if (!RootActivityImpl.appSettings.isMemberPositionEnabled())
            return;

        int pos = RootActivityImpl.menuState2.memberPosition;
        if( pos == 1 )
            return;

        if( pos < 0 )
            return;

        // Only the first string containing MEMBER, is moved; if there is none, the list stays as
        // it is.
        String membertext = null;
        int oldcnt = menuItems.size();
        for( int idx_menu = 0; idx_menu < oldcnt; idx_menu++) {
            if( menuItems.get(idx_menu).contains("MEMBER,") ) {
                membertext = menuItems.get(idx_menu);
                menuItems.remove(idx_menu);
                break;
            }
        }

        if( membertext == null )
            return;


        // A position past the last old index appends the entry. Example: for A, MEMBER, B, C with
        // position 2, removal leaves A, B, C and the loop below yields A, B, MEMBER, C; with
        // position 5 the result is A, B, C, MEMBER.
        if( (oldcnt -1) < RootActivityImpl.menuState2.memberPosition ) {
            menuItems.add(membertext);
            return;
        }
        ArrayList<String> newItems = new ArrayList<String>();
        // idx walks the shortened list and advances only when a non-member item is copied, so
        // oldcnt iterations use every remaining item exactly once.
        for( int idx_menu = 0, idx = 0; idx_menu < oldcnt; idx_menu++) {
            if( idx_menu == RootActivityImpl.menuState2.memberPosition ) {
                newItems.add(membertext);
            } else {
                newItems.add( menuItems.get(idx++) ); // 次を取り込む
            }
        }

        // The old list is cleared before being replaced, so a list earlier returned by
        // getMenuItems ends up empty.
        if( menuItems != null && menuItems.size() > 0 ) {
            menuItems.clear();
            menuItems = null;
        }
        menuItems = new ArrayList<String>(newItems);
    }


    /**
     * Rebuilt from scratch on each call, so earlier contents never carry over.
     */
    private void buildFooterItems() {
        if (this.footerItems != null) {
            this.footerItems.clear();
            this.footerItems = null;
        }
        this.footerItems = new ArrayList();
        this.footerItems.add(0, this.activity.menuUrl);
        this.footerItems.add(1, this.activity.cartUrl);
        this.footerItems.add(2, this.activity.orderUrl);
        this.footerItems.add(3, this.activity.helpUrl);
        this.footerItems.add(4, this.activity.contactUrl);
    }

    /**
     * position is not used; with a null clickListener the button gets no listener.
     */
    private void attachClickListener(int position, MenuEntry button) {
        if (this.clickListener != null)
            button.setOnClickListener(this.clickListener);
    }

    private void bindNavigationLabel(int position, MenuEntry button) {
        button.setMenuItem(this.menuItems.get(position), MenuEntry.NavigationMode.NAVIGATION_DRAWER);
    }

    /**
     * Runs on every getView call, so icons follow the current string at position and not the
     * string the recycled view was created for.
     */
    private void bindIcons(int position, MenuEntry button, Drawable imageOn, Drawable imageOff) {
        button.updateMenuItem(this.menuItems.get(position), MenuEntry.NavigationMode.NAVIGATION_DRAWER, false);
        button.setImages(imageOn, imageOff);
    }

    /**
     * Drops a last field equal to true, in any case, but keeps the comma: X,TRUE becomes X,. A
     * string with no comma is checked as a whole, so true becomes empty.
     */
    private String stripTrueFlag(String item) {
        int i = item.lastIndexOf(",") + 1;
        String flag = item.substring(i);

        if ((!flag.isEmpty()) && (flag.toLowerCase().equals("true")))
        {
            item = item.substring(0, i);
        }
        return item;
    }

    /**
     * Keeps the first item for each move mode. MOVE_DRAWER items are dropped and MOVE_MYPAGE items
     * are always kept. Modes with a code under 100 are tracked in seenModeBits by ordinal, except
     * that a later MOVE_WEB item is kept when its targetUrl has not been seen; modes with a code
     * of 100 or more are tracked in seenCodeBits by code minus 100.
     */
    public void removeDuplicateItems()
    {
        ArrayList keptItems = new ArrayList();
        TreeSet seenUrls = new TreeSet();

        long seenModeBits = 0L;
        long seenCodeBits = 0L;

        Iterator<String> iterator = this.menuItems.iterator();
        while (iterator.hasNext())
        {
            String item = iterator.next();

            // Each string is parsed through a throwaway MenuEntry only to read its move mode and
            // URL.
            MenuEntry entry = new MenuEntry(this.context);
            entry.setMenuItem(item, MenuEntry.NavigationMode.NAVIGATION_DRAWER);

            if (entry.moveMode == MenuEntry.MoveMode.MOVE_DRAWER)
                continue;

            if (entry.moveMode != MenuEntry.MoveMode.MOVE_MYPAGE)
            {
                if (entry.moveMode.getCode() < 100) {
                    long bit = 1 << entry.moveMode.ordinal();
                    if ((seenModeBits & bit) == 0L) {
                        seenModeBits |= bit;

                        keptItems.add(item);
                    } else if (entry.moveMode == MenuEntry.MoveMode.MOVE_WEB) {
                        if (!seenUrls.contains(entry.targetUrl)) {
                            keptItems.add(item);
                        }
                    }

                    // The URL of every entry with a code under 100 is recorded, whether kept or
                    // not, so a later web entry with the same URL is dropped.
                    if ((entry.targetUrl != null) && (entry.targetUrl.length() > 0)) {
                        seenUrls.add(entry.targetUrl);
                    }
                    continue;
                }
                long bit = 1 << entry.moveMode.getCode() - 100;
                if ((seenCodeBits & bit) != 0L) {
                    continue;
                }
                seenCodeBits |= bit;
            }
            keptItems.add(item);
        }
        // The old list object is emptied before the filtered copy replaces it.
        if (this.menuItems != null && this.menuItems.size() > 0) {
            this.menuItems.clear();
            this.menuItems = null;
        }
        this.menuItems = new ArrayList(keptItems);
    }

    /**
     * Order matters: duplicates are removed before the member entry moves, so memberPosition
     * indexes the deduplicated list. Any exception ends the method quietly, so views added before
     * it remain and later steps are skipped.
     */
    public void addDrawerViews(LinearLayout container) {
        try {
            buildMenuItems();
            buildFooterItems();

            if (!RootActivityImpl.appSettings.allowDuplicateItems) {
                removeDuplicateItems();
            }

            moveMemberEntry();

            if (this.menuList == null) {
                this.menuList = new ListView(this.context);
            }
            // Only image heights are used: the drawer setting image gives the per-row height and
            // the nav bar background gives the header height, both read from options.outHeight
            // after loading.
            File file = new File(AppPreferences.getInstance(this.context.getApplicationContext()).getDrawerImageDir() + "drawer_menu_setting.png");
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            AssetBitmapLoader.loadBitmapWithOptions(file.getAbsolutePath(), options);

            int itemHeight = options.outHeight;

            file = new File(AppPreferences.getInstance(this.context.getApplicationContext()).getNavBarImageDir() + "nav_bar_bg.png");
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            AssetBitmapLoader.loadBitmapWithOptions(file.getAbsolutePath(), options);

            int headerHeight = options.outHeight;
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            int screenWidth  = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;

            // Height of the filler under the list. For example, a 1920 px screen with 8 rows of
            // 120 px and a 96 px header gives 1920 - (960 - 96) = 1056 px.
            int menuListHeight = screenHeight - (this.menuItems.size() * itemHeight - headerHeight);
            LinearLayout.LayoutParams fillerParams = new LinearLayout.LayoutParams(screenWidth,menuListHeight);

            ImageView imageView = new ImageView(this.context);

            // bgColorMenu must hold at least three comma-separated integers and bgOpacityMenu a
            // float; otherwise parsing throws before any view is added and the catch below ends
            // the method.
            List<String> rgb = new ArrayList(Arrays.asList(RootActivityImpl.bgColorMenu.split(",")));
            float alpha = Float.parseFloat(RootActivityImpl.bgOpacityMenu);
            if (this.activity.isInsideMenu) {
                imageView.setBackgroundColor(Color.WHITE);
            } else {
                imageView.setBackgroundColor(Color.rgb(Integer.parseInt(rgb.get(0)), Integer.parseInt(rgb.get(1)), Integer.parseInt(rgb.get(2))));
                imageView.setAlpha(alpha);
            }

            // An empty listener makes the filler clickable, so taps on it are consumed rather than
            // passed to views beneath.
            imageView.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                }
            });
            imageView.setLayoutParams(fillerParams);


            this.menuList.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                public void onScrollStateChanged(AbsListView paramAbsListView, int scrollState)
                {

                    // Redraws the list on every scroll state change.
                    paramAbsListView.invalidate();
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                }
            });
            // A nonzero dividerColor gives 1 px dividers; 0 gives a transparent divider of height
            // 0.
            if (RootActivityImpl.cartStore3.dividerColor != 0) {
                this.menuList.setDivider(new ColorDrawable(RootActivityImpl.cartStore3.dividerColor));
                this.menuList.setDividerHeight(1);
            } else {
                this.menuList.setDivider(new ColorDrawable(Color.TRANSPARENT));
                this.menuList.setDividerHeight(0);
            }

            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.menuList.setLayoutParams(listParams);
            List rows = new ArrayList();
            String item;
            for(int i = 0; i < this.menuItems.size(); i++) {
                item = this.menuItems.get(i);

                // Each row receives new Drawable instances made from the entry's constant states,
                // not the entry's own drawables.
                MenuItem2 menuItem = new MenuItem2();
                MenuEntry entry = new MenuEntry(this.context);
                entry.setMenuItem(item, MenuEntry.NavigationMode.NAVIGATION_DRAWER);
                menuItem.setImageOn(entry.getImageOn().getConstantState().newDrawable());
                menuItem.setImageOff(entry.getImageOff().getConstantState().newDrawable());
                rows.add(menuItem);
            }
            this.menuAdapter = new MenuAdapter(this.context, 0, (List<MenuItem2>) rows);
            this.menuList.setAdapter(this.menuAdapter);

            // The list is added first, with the filler below it.
            container.addView(this.menuList);

            container.addView(imageView);
        } catch (Exception exception) {
        }
    }

    /**
     * Fills menuItems in one of several fixed layouts. With useAltMenu off, the layout depends on
     * member mode and the premium and default-store flags; with it on, it depends on the
     * inside-menu and Gnote flags, and drawerButtons from settings are inserted afterwards. Hidden
     * strings are then dropped and true flags stripped.
     */
    public void buildMenuItems() {
        if (this.menuItems != null) {
            this.menuItems.clear();
            this.menuItems = null;
        }
        this.menuItems = new ArrayList();
        if (!RootActivityImpl.menuState2.useAltMenu) {
            if (!this.memberMode) {
                // Every add uses an index equal to the current size, so these calls append in
                // order.
                this.menuItems.add(0, this.activity.menuUrl);

                // Slot 1 is MEACA when useMeacaItem is set, otherwise MYPAGE for guests and MEMBER
                // for others; the default-store and fallback layouts repeat this choice.
                if (this.activity.useMeacaItem) {
                    this.menuItems.add(1, "MEACA,");
                  } else if (this.activity.isGuestUser) {
                    this.menuItems.add(1, "MYPAGE,");
                  } else {
                     this.menuItems.add(1, "MEMBER,");
                  }
                this.menuItems.add(2, this.activity.storeName);
                this.menuItems.add(3, this.activity.storeType);
                this.menuItems.add(4, this.activity.iconUrl);
                this.menuItems.add(5, this.activity.logoUrl);
                this.menuItems.add(6, this.activity.splashUrl);
            } else if (this.activity.isPremiumApp) {
                this.menuItems.add(0, this.activity.menuUrl);
                this.menuItems.add(1, this.activity.pendingAction);
                this.menuItems.add(2, this.activity.langCode);
                this.menuItems.add(3, this.activity.lastPayload);
                this.menuItems.add(4, "COUPON,");
                this.menuItems.add(5, this.activity.customerName);
                this.menuItems.add(6, this.activity.deviceToken);
                this.menuItems.add(7, this.activity.requestTitle);
                this.menuItems.add(8, this.activity.premiumExtraItem);
                this.menuItems.add(9, this.activity.premiumLastItem);
                this.menuItems.add(10, this.activity.contactUrl);
            } else if (this.activity.hasDefaultStore) {
                this.menuItems.add(0, this.activity.menuUrl);

                if (this.activity.useMeacaItem) {
                    this.menuItems.add(1, "MEACA,");
                  } else if (this.activity.isGuestUser) {
                    this.menuItems.add(1, "MYPAGE,");
                  } else {
                     this.menuItems.add(1, "MEMBER,");
                  }
                this.menuItems.add(2, this.activity.storeName);
                this.menuItems.add(3, this.activity.storeType);
                this.menuItems.add(4, this.activity.iconUrl);
                this.menuItems.add(5, this.activity.helpUrl);
                this.menuItems.add(6, this.activity.logoUrl);
                this.menuItems.add(7, this.activity.orderUrl);
                this.menuItems.add(8, this.activity.splashUrl );
                this.menuItems.add(9, this.activity.cartUrl);
                this.menuItems.add(10, this.activity.contactUrl);
                // Shop entries follow from index 11: OMISE_SEARCH if any of the three flags is
                // set, else APPLE_CAR for a notice, else SHOPCODE followed by OMISEAPP or
                // WAGAMACHIAPP.
                if (this.activity.hasDefaultStore) {
                    if ((this.activity.hasPendingA) || (this.activity.hasMaintenance) || (this.activity.isMobileOverride)) {
                        this.menuItems.add(11, "OMISE_SEARCH");
                    } else if (this.activity.hasNotice) {
                        this.menuItems.add(11, "APPLE_CAR");
                    } else if ((this.activity.isListShopMode) || (this.activity.isDetailMode)) {
                        int k = 11;
                        this.menuItems.add(k++, "SHOPCODE");
                        if (this.activity.isListShopMode)
                            this.menuItems.add(k++, "OMISEAPP");
                        else if (this.activity.isDetailMode)
                            this.menuItems.add(k++, "WAGAMACHIAPP");
                    }
                }
            } else {
                this.menuItems.add(0, this.activity.menuUrl);

                if (this.activity.useMeacaItem) {
                    this.menuItems.add(1, "MEACA,");
                  } else if (this.activity.isGuestUser) {
                    this.menuItems.add(1, "MYPAGE,");
                  } else {
                     this.menuItems.add(1, "MEMBER,");
                  }
                this.menuItems.add(2, this.activity.storeName);
                this.menuItems.add(3, this.activity.storeType);
                this.menuItems.add(4, this.activity.iconUrl);
                this.menuItems.add(5, this.activity.helpUrl);
                this.menuItems.add(6, this.activity.logoUrl);
                this.menuItems.add(7, this.activity.orderUrl);
                this.menuItems.add(8, this.activity.splashUrl);
                this.menuItems.add(9, this.activity.cartUrl);
                this.menuItems.add(10, this.activity.contactUrl);
            }
        }
        else
        {
            if (this.activity.isInsideMenu) {
                this.menuItems.add(0, this.activity.menuUrl);
                this.menuItems.add(1, "C2W");
                this.menuItems.add(2, "A2W");
                this.menuItems.add(3, this.activity.helpUrl);
                this.menuItems.add(4, this.activity.contactUrl);
            } else if (this.activity.isGnoteApp) {
                this.menuItems.add(0, this.activity.menuUrl);
                this.menuItems.add(1, this.activity.helpUrl);
                this.menuItems.add(2, this.activity.orderUrl);
                this.menuItems.add(3, this.activity.cartUrl);
                this.menuItems.add(4, this.activity.contactUrl);
                this.menuItems.add(5, "MAIL_HAKUJU");
            } else if (this.activity.isLogoutGnoteApp) {
                this.menuItems.add(0, this.activity.menuUrl);
                this.menuItems.add(1, this.activity.cartUrl);
                this.menuItems.add(2, this.activity.orderUrl);
                this.menuItems.add(3, this.activity.helpUrl);
                this.menuItems.add(4, "MOVE_LOGOUT_GNOTE");
                this.menuItems.add(5, this.activity.contactUrl);
            } else {
                this.menuItems.add(0, this.activity.menuUrl);
                int j;
                if (this.memberMode) {
                    // For appId 700 there is no member slot, so j stays 1 and the cart URL
                    // directly follows the menu URL.
                    if (!this.activity.appId.equals("700")) {
                        j = 1;
                        if (this.activity.useMeacaItem) {
                            this.menuItems.add(j++, "MEACA,");
                          } else if (this.activity.isGuestUser) {
                            this.menuItems.add(j++, "MYPAGE,");
                          } else {
                             this.menuItems.add(j++, "MEMBER,");
                          }
                    } else {
                        j = 1;
                    }
                    this.menuItems.add(j++, this.activity.cartUrl);
                    this.menuItems.add(j++, this.activity.orderUrl);
                    this.menuItems.add(j++, this.activity.helpUrl);

                    this.menuItems.add(j++, this.activity.contactUrl);
                    if (this.activity.hasDefaultStore) {
                        if ((this.activity.hasPendingA) || (this.activity.hasMaintenance) || (this.activity.isMobileOverride)) {
                            this.menuItems.add(j++, "OMISE_SEARCH");
                        } else if (this.activity.hasNotice) {
                            this.menuItems.add(j++, "APPLE_CAR");
                        } else if ((this.activity.isListShopMode) || (this.activity.isDetailMode)) {
                            this.menuItems.add(j++, "SHOPCODE");
                            if (this.activity.isListShopMode)
                                this.menuItems.add(j++, "OMISEAPP");
                            else if (this.activity.isDetailMode)
                                this.menuItems.add(j++, "WAGAMACHIAPP");
                        }
                    }
                } else { j = 1;
                    // Without member mode there is no MYPAGE choice, so slot 1 is MEACA or MEMBER.
                    if (this.activity.useMeacaItem) {
                        this.menuItems.add(j++, "MEACA,");
                    } else {
                        this.menuItems.add(j++, "MEMBER,");
                      }
                    this.menuItems.add(j++, this.activity.cartUrl);
                    this.menuItems.add(j++, this.activity.orderUrl);
                    this.menuItems.add(j++, this.activity.helpUrl);

                    this.menuItems.add(j++, this.activity.contactUrl);
                    if (this.activity.hasDefaultStore) {
                        if ((this.activity.hasPendingA) || (this.activity.hasMaintenance) || (this.activity.isMobileOverride)) {
                            this.menuItems.add(j++, "OMISE_SEARCH");
                        } else if (this.activity.hasNotice) {
                            this.menuItems.add(j++, "APPLE_CAR");
                        } else if ((this.activity.isListShopMode) || (this.activity.isDetailMode)) {
                            this.menuItems.add(j++, "SHOPCODE");
                            if (this.activity.isListShopMode)
                                this.menuItems.add(j++, "OMISEAPP");
                            else if (this.activity.isDetailMode)
                                this.menuItems.add(j++, "WAGAMACHIAPP");
                        }
                    }
                }
            }

            // 設定の button1, button2, ... を drawer_index の位置へ挿入する
            try
            {
                JSONObject drawerButtons = RootActivityImpl.appSettings2.drawerButtons;
                // Reads button1, button2 and so on until the first missing key. Each type string
                // is inserted at its drawer_index, or appended when the index is at or past the
                // end; with five items, index 2 inserts at position 2 and index 9 appends. A
                // JSONException stops further buttons but keeps those already inserted.
                for (int i1 = 1; drawerButtons.has("button" + String.valueOf(i1)); i1++) {
                    int drawerIndex = drawerButtons.getJSONObject("button" + String.valueOf(i1)).getInt("drawer_index");
                    String type = drawerButtons.getJSONObject("button" + String.valueOf(i1)).getString("type");
                    if(drawerIndex >= this.menuItems.size()) {
                        this.menuItems.add(type);
                    } else {
                        this.menuItems.add(drawerIndex, type);
                    }
                }
            } catch (JSONException e) {
            }
        }

        // The filtered strings are copied back into the same list object rather than into a new
        // one.
        ArrayList visibleItems = new ArrayList();
        for (int i2 = 0; i2 < this.menuItems.size(); i2++) {
            String s = this.menuItems.get(i2);

            if (isVisibleItem(s)) {
                visibleItems.add(stripTrueFlag(this.menuItems.get(i2)));
            }
        }

        this.menuItems.clear();
        this.menuItems.addAll((Collection<? extends String>) visibleItems);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<String> getMenuItems() {
        return this.menuItems;
    }

    /**
     * An item is visible unless its last comma field is false, in any case: COUPON, and
     * COUPON,true show, but COUPON,FALSE hides. Any string containing MEMBER is hidden when
     * showMemberItem is off.
     */
    public boolean isVisibleItem(String item) {
        int i = item.lastIndexOf(",") + 1;
        String flag = item.substring(i);
        boolean visible = (flag.isEmpty()) || (!(flag.toLowerCase().equals("false")));
        if ((item.contains("MEMBER")) && (!this.activity.showMemberItem)) {
            visible = false;
        }

        return visible;
    }

    /**
     * Returns the index of the first footer entry with the same move mode; for web entries the
     * URLs must also match, meaning the longer one contains the shorter, so /menu and /menu?id=3
     * match. Returns -1 when nothing matches or footerItems has not been built.
     */
    public int findFooterIndex(MenuEntry entry) {

        if (this.footerItems != null) {
            for (String footerItem : this.footerItems) {
                MenuEntry footerEntry = new MenuEntry(this.context);
                footerEntry.updateMenuItem(footerItem, MenuEntry.NavigationMode.NAVIGATION_FOOTER, false);
                String footerUrl = footerEntry.targetUrl;
                String entryUrl = entry.targetUrl;
                if (footerEntry.moveMode == entry.moveMode)
                {
                    MenuEntry.MoveMode mode = footerEntry.moveMode;
                    if (mode != MenuEntry.MoveMode.MOVE_WEB) {
                        // indexOf returns the first equal string, which is this one unless an
                        // earlier footer string is identical.
                        return this.footerItems.indexOf(footerItem);
                    }
                    if (footerUrl.length() > entryUrl.length()) {
                        if (footerUrl.contains(entryUrl)) {
                            return this.footerItems.indexOf(footerItem);
                        }
                    }
                    else if (entryUrl.contains(footerUrl)) {
                        return this.footerItems.indexOf(footerItem);
                    }
                }
             }
        }
        return -1;
   }

    /**
     * Drops every reference and clears the lists, the adapter and the badge store; after this the
     * view can no longer build or refresh menus.
     */
    public void release() {
        this.context = null;
        this.activity = null;
        this.resources = null;
        if (this.menuList != null) {
            this.menuList.setOnScrollListener(null);
            this.menuList.setAdapter(null);
            this.menuList = null;
        }
        if (this.menuItems != null) {
            this.menuItems.clear();
            this.menuItems = null;
        }
        if (this.footerItems != null) {
            this.footerItems.clear();
            this.footerItems = null;
        }
        if (this.menuAdapter != null) {
            this.menuAdapter.clear();
            this.menuAdapter = null;
        }
        this.clickListener = null;
        if (this.badgeStore != null) {
            this.badgeStore.release();
            this.badgeStore = null;
        }
    }

    /**
     * Stores the listener for row buttons instead of making the drawer itself clickable.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void refreshBadges()
    {
        // Needs a nonempty member id; without one, badgeStore keeps its previous value.
        if ((RootActivityImpl.memberInfo.getMemberId() == null) || (RootActivityImpl.memberInfo.getMemberId().equals(""))){
            return;
        }
        this.badgeStore = RootActivityImpl.cartStore.getStore(RootActivityImpl.memberInfo.getMemberId());
        MenuEntry entry;
        int position;
        if ((this.menuList != null) && (this.menuList.getAdapter() != null))
        {
            // Each badge-bearing item i is re-rendered into list child i at position i plus
            // firstVisible, and skipped when that position is past the end; with firstVisible 2
            // and 6 items, item 3 renders at position 5.
            int firstVisible = this.menuList.getFirstVisiblePosition();
            for (int i = 0; i < this.menuItems.size(); i++) {
                entry = new MenuEntry(this.context);
                entry.setMenuItem(this.menuItems.get(i), MenuEntry.NavigationMode.NAVIGATION_DRAWER);

                if (entry.badgeType != MenuEntry.BadgeType.BADGE_NONE)
                {
                    position = i + firstVisible;

                    if (this.menuItems.size() > position)
                    {
                        View view = this.menuList.getChildAt(i);
                        this.menuList.getAdapter().getView(position, view, this.menuList);
                    }
                }
            }
        }

        // Makes the list rebind its rows against the new badgeStore.
        if (this.menuAdapter != null)
            this.menuAdapter.notifyDataSetChanged();
    }
}
