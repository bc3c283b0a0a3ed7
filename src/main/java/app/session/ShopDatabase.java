/*
 * Keeps a local SQLite table of shops and fills one shared in-memory list from it. loadShopsNearby
 * and loadDemoShops go through loadShops, which builds a keyword search, orders rows roughly in
 * SQL, filters by category in Java and then sorts by true distance. loadShopsByCodes instead loads
 * shops by code with no sorting. Each load clears and refills the same shopList, which
 * getShopList, getShops and getFirstShops read, so a load must run before they return anything.
 * findShop reads one row into a separate AppItem, and a version change drops and recreates the
 * table.
 */
package app.session;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import app.model.AppItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.gartador.sobaman.RootActivityImpl;

public class ShopDatabase extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper; a device holding an older version gets onUpgrade, which drops
     * the shops table and recreates it empty, so stored rows do not survive raising this number.
     */
    private static int DB_VERSION = 3;
    /**
     * These column names are shared by onCreate, every select and every cursor read; renaming one
     * changes both the created schema and the names looked up, so an existing table only follows
     * after a version change.
     */
    private String idColumn = "id";
    private String shopNameColumn = "shop_name";
    private String addressColumn = "address";
    private String latitudeColumn = "latitude";
    private String longitudeColumn = "longitude";
    private String companyNameColumn = "company_name";
    private String idCategoryColumn = "id_category";
    private String textExplainColumn = "text_explain";
    private String urlColumn = "url";
    private String phoneNumberColumn = "phone_number";
    private String workTimeColumn = "work_time";
    private String dayOffColumn = "day_off";
    private String image1Column = "image1";
    private String image2Column = "image2";
    private String image3Column = "image3";
    private String image4Column = "image4";
    private String appIconColumn = "app_icon";
    private String appIdColumn = "app_id";
    private String shopCodeColumn = "shop_code";
    private String keywordColumn = "keyword";
    private String demoAppColumn = "demo_app";

    RootActivityImpl activity;

    /**
     * The single result list that every load clears and refills in place; a caller that kept the
     * object from getShopList sees each new load without asking again.
     */
    private ArrayList<AppItem> shopList = new ArrayList<AppItem>();
    private Context context;


    public ShopDatabase(Context context) {
        // Opens or creates the database file shop_db at DB_VERSION; the shops table itself is made
        // by onCreate on the first getReadableDatabase call.
        super(context, "shop_db", null, DB_VERSION);
        this.context = context;

        // The cast requires the context to be a RootActivityImpl; any other Context throws
        // ClassCastException here, before any query runs.
        activity = (RootActivityImpl)context;
    }

    // 店舗を検索し、現在地から近い順に shopList に格納する
    private void loadShops(double lat,double lng,
                           String keyword,String idCategories,int start,int limit) {

        // Each load opens its own readable handle and closes it once the cursor is read, before
        // the category filter and the sort run in memory.
        SQLiteDatabase dbReader = getReadableDatabase();

        // Holds one value per '?' in the order the placeholders are appended; the keyword branch
        // adds five, for shop code, exact shop code, name, address and keyword, so reordering the
        // SQL text means reordering these too.
        ArrayList<String> args = new ArrayList<String>();

        StringBuilder query = new StringBuilder();
        query.append("select ");
        query.append(idColumn);
        query.append(",");
        query.append(shopNameColumn);
        query.append(",");
        query.append(addressColumn);
        query.append(",");
        query.append(latitudeColumn);
        query.append(",");
        query.append(longitudeColumn);
        query.append(",");
        query.append(companyNameColumn);
        query.append(",");
        query.append(idCategoryColumn);
        query.append(",");
        query.append(textExplainColumn);
        query.append(",");
        query.append(urlColumn);
        query.append(",");
        query.append(phoneNumberColumn);
        query.append(",");
        query.append(workTimeColumn);
        query.append(",");
        query.append(dayOffColumn);
        query.append(",");
        query.append(image1Column);
        query.append(",");
        query.append(image2Column);
        query.append(",");
        query.append(image3Column);
        query.append(",");
        query.append(image4Column);
        query.append(",");
        query.append(appIconColumn);
        query.append(",");
        query.append(appIdColumn);
        query.append(",");
        query.append(shopCodeColumn);
        query.append(",");
        query.append(keywordColumn);
        query.append(",");
        query.append(demoAppColumn);
        query.append(" ");
        query.append("from");
        query.append(" ");
        query.append("shops");
        query.append(" ");
        // The WHERE clause exists only for a non-null keyword; with null every row of shops is
        // read, and the demo_app conditions below are not applied.
        if (keyword != null) {
            query.append(" ");
            query.append("where");
            query.append(" ");
        }

        if (keyword != null) {

            // Any '%' in the keyword returns an empty list without querying. The list is cleared
            // in place, so a list taken earlier from getShopList follows it as well.
            if (keyword.startsWith("%") ||
                    keyword.endsWith("%") ||
                    keyword.contains("%")){

                shopList.clear();
                return;
            } else {


                // Builds ((shop_code like %k% and demo ok) or shop_code like k) or (shop_name like
                // %k% and demo ok) or (address like %k% and demo ok) or (keyword like %k% and demo
                // ok), where demo ok means demo_app is '0' or ''. A NULL demo_app makes LIKE yield
                // NULL, so such rows match only by exact shop code.
                query.append("(");

                //----------------
                //店舗コードの部分一致はdemo_appが'0'か空の店のみ、完全一致は常に表示する
                query.append("(");
                query.append(shopCodeColumn);
                query.append(" ");
                query.append("like");
                query.append(" ");
                query.append("?");
                // SQLite LIKE ignores ASCII case by default and treats '_' as any single
                // character, so keyword "ab" also matches shop code "xAB9".
                args.add("%" + keyword + "%");
                query.append(" ");

                query.append("and");
                query.append(" ");
                query.append("(");
                query.append(demoAppColumn);
                query.append(" ");
                query.append("like");
                query.append(" ");
                query.append("'0' or ");
                query.append(demoAppColumn);
                query.append(" ");
                query.append("like");
                query.append(" ");
                query.append("''");
                query.append("))");
                query.append(" ");

                query.append("or");
                query.append(" ");
                query.append(shopCodeColumn);
                query.append(" ");
                query.append("like");
                query.append(" ");
                query.append("?");
                // Bound without '%', so this is a whole-value match with no demo_app condition;
                // keyword "A12" finds shop code "a12" even when its demo_app is '1'.
                args.add(keyword);
                query.append(") ");

                //----------------
                //店舗名・住所・キーワードの部分一致はdemo_appが'0'か空の店のみ
                query.append("or (");
                query.append(shopNameColumn);
                query.append(" ");
                query.append("like");
                query.append(" ");
                query.append("?");
                args.add("%" + keyword + "%");
                query.append(" ");
                query.append("and");
                query.append(" ");
                query.append("(");
                query.append(demoAppColumn);
                query.append(" ");
                query.append("like");
                query.append(" ");
                query.append("'0' or ");
                query.append(demoAppColumn);
                query.append(" ");
                query.append("like");
                query.append(" ");
                query.append("''");
                query.append("))");
                query.append(" ");

                query.append("or (");
                query.append(addressColumn);
                query.append(" ");
                query.append("like");
                query.append(" ");
                query.append("?");
                args.add("%" + keyword + "%");
                query.append(" ");
                query.append("and");
                query.append(" ");
                query.append("(");
                query.append(demoAppColumn);
                query.append(" ");
                query.append("like");
                query.append(" ");
                query.append("'0' or ");
                query.append(demoAppColumn);
                query.append(" ");
                query.append("like");
                query.append(" ");
                query.append("''");
                query.append("))");
                query.append(" ");

                query.append("or (");
                query.append(keywordColumn);
                query.append(" ");
                query.append("like");
                query.append(" ");
                query.append("?");
                args.add("%" + keyword + "%");
                query.append(" ");
                query.append("and");
                query.append(" ");
                query.append("(");
                query.append(demoAppColumn);
                query.append(" ");
                query.append("like");
                query.append(" ");
                query.append("'0' or ");
                query.append(demoAppColumn);
                query.append(" ");
                query.append("like");
                query.append(" ");
                query.append("''");
                query.append(")");
                query.append(") ");
            }
        }

        // Orders by the squared difference in degrees, (latitude-lat)^2 + (longitude-lng)^2, with
        // each double wrapped in parentheses so a negative value still works; lat -33.8 gives
        // latitude-(-33.8). This order only decides which rows survive a limit, and the final
        // order comes from the distance sort below.
        query.append("order by");
        query.append(" ");
        query.append("(");
        query.append("(");//------------
        query.append("(");
        query.append(latitudeColumn);
        query.append("-");
        query.append("(");
        query.append(lat);
        query.append(")");
        query.append(")");
        query.append("*");
        query.append("(");
        query.append(latitudeColumn);
        query.append("-");
        query.append("(");
        query.append(lat);
        query.append(")");
        query.append(")");
        query.append(")"); //------------
        query.append("+");//-----------
        query.append("(");
        query.append("(");
        query.append(longitudeColumn);
        query.append("-");
        query.append("(");
        query.append(lng);
        query.append(")");
        query.append(")");
        query.append("*");
        query.append("(");
        query.append(longitudeColumn);
        query.append("-");
        query.append("(");
        query.append(lng);
        query.append(")");
        query.append(")");
        query.append(")");//-----------
        query.append(")");
        query.append(" ");
        query.append("asc");


        // A limit is added only when both values are positive, and it keeps start*limit rows; for
        // example start 3 and limit 20 keep 60. The cut uses the coarse degree order and comes
        // before the idCategories filter, so the result can shrink further. loadDemoShops and
        // loadShopsNearby both pass 0, 0, so they get no limit.
        if (limit > 0 && start > 0) {
            query.append(" ");
            query.append("limit");
            query.append(" ");
            query.append(start*limit);
        }


        // Every value in args is bound as a string, in placeholder order.
        Cursor cursor = dbReader.rawQuery(query.toString(),args.toArray(new String[0]));


        // The list is cleared only after the query has run, and the same list object is kept, so
        // holders of it see the new rows.
        if (shopList.size() > 0) {
            shopList.clear();
        }

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Each row appends an empty AppItem and fills it through its last index; each
                // column is looked up by name, so the setters' order need not follow the select
                // order.
                shopList.add(new AppItem());
                int lastIndex = shopList.size() - 1;
                shopList.get(lastIndex).setId(
                        cursor.getInt(cursor.getColumnIndex(idColumn)));
                shopList.get(lastIndex).setShopName(
                        cursor.getString(cursor.getColumnIndex(shopNameColumn)));
                shopList.get(lastIndex).setAddress(
                        cursor.getString(cursor.getColumnIndex(addressColumn)));
                // Coordinates are read with getFloat, so only about seven significant digits
                // survive; 139.7671234 comes back near 139.76712, and the distance sort uses that
                // value.
                shopList.get(lastIndex).setLatitude(
                        cursor.getFloat(cursor.getColumnIndex(latitudeColumn)));
                shopList.get(lastIndex).setLongitude(
                        cursor.getFloat(cursor.getColumnIndex(longitudeColumn)));
                shopList.get(lastIndex).setCompanyName(
                        cursor.getString(cursor.getColumnIndex(companyNameColumn)));
                shopList.get(lastIndex).setIdCategory(
                        cursor.getString(cursor.getColumnIndex(idCategoryColumn)));
                shopList.get(lastIndex).setTextExplain(
                        cursor.getString(cursor.getColumnIndex(textExplainColumn)));
                shopList.get(lastIndex).setUrl(
                        cursor.getString(cursor.getColumnIndex(urlColumn)));
                shopList.get(lastIndex).setPhoneNumber(
                        cursor.getString(cursor.getColumnIndex(phoneNumberColumn)));
                shopList.get(lastIndex).setWorkTime(
                        cursor.getString(cursor.getColumnIndex(workTimeColumn)));
                shopList.get(lastIndex).setDayOff(
                        cursor.getString(cursor.getColumnIndex(dayOffColumn)));
                shopList.get(lastIndex).setImage1(
                        cursor.getString(cursor.getColumnIndex(image1Column)));
                shopList.get(lastIndex).setImage2(
                        cursor.getString(cursor.getColumnIndex(image2Column)));
                shopList.get(lastIndex).setImage3(
                        cursor.getString(cursor.getColumnIndex(image3Column)));
                shopList.get(lastIndex).setImage4(
                        cursor.getString(cursor.getColumnIndex(image4Column)));
                shopList.get(lastIndex).setAppIcon(
                        cursor.getString(cursor.getColumnIndex(appIconColumn)));
                shopList.get(lastIndex).setAppId(
                        cursor.getInt(cursor.getColumnIndex(appIdColumn)));
                shopList.get(lastIndex).setShopCode(
                        cursor.getString(cursor.getColumnIndex(shopCodeColumn)));
                shopList.get(lastIndex).setKeyword(
                        cursor.getString(cursor.getColumnIndex(keywordColumn)));
                shopList.get(lastIndex).setDemoApp(
                        cursor.getString(cursor.getColumnIndex(demoAppColumn)));

            } while (cursor.moveToNext());
        }

        // The cursor is closed before its database handle, and both are closed before the
        // in-memory filtering starts.
        if (cursor != null) cursor.close();
        dbReader.close();

        if (idCategories != null) {

            ArrayList<AppItem> results = new ArrayList<AppItem>();

            // idCategories holds category ids joined by '-', and a shop's id_category joins its ids
            // with '+'. A shop is kept if any id is shared; for example idCategories "3-7" keeps
            // id_category "1+7".
            String[] ids = idCategories.split("-");
            // contains compares whole strings, so "7" does not match "07"; an empty idCategories
            // splits into one empty id, which matches only an empty piece of id_category.
            List<String> idList = Arrays.asList(ids);

            for (AppItem item : shopList) {
                // The '+' needs a regex escape for split; this step expects every loaded shop to
                // have a non-null id_category.
                String[] shopIds = item.getIdCategory().split("\\+");
                for (String id : shopIds) {
                    if (idList.contains(id)) {
                        results.add(item);
                        // Stopping at the first shared id adds each shop at most once, even when
                        // several of its ids match.
                        break;
                    }
                }
            }

            // Clearing and refilling keeps the same list object, so earlier holders of shopList
            // see the filtered set.
            shopList.clear();
            shopList.addAll(results);
        }


        //現在地からの距離の近い順に並び替え
        Collections.sort(shopList,new Comparator<AppItem>(){
            @Override
            public int compare(AppItem lhs,AppItem rhs){
                // distanceBetween writes the metres between the two points into element 0; a
                // one-element array is enough because only the distance, not the bearings, is
                // read.
                float[] lhsDistance = new float[1];
                float[] rhsDistance = new float[1];

                Location.distanceBetween(
                        lat,lng,
                        lhs.getLatitude(),lhs.getLongitude(),
                        lhsDistance
                );
                Location.distanceBetween(
                        lat,lng,
                        rhs.getLatitude(),rhs.getLongitude(),
                        rhsDistance
                );

                // Ties return 0, and Collections.sort is stable, so shops at the same distance
                // keep their SQL order; each comparison recomputes both distances.
                if(lhsDistance[0] > rhsDistance[0]){
                    return 1;
                }else if(lhsDistance[0] < rhsDistance[0]){
                    return -1;
                }else{
                    return 0;
                }
            }
        });

    }

    /**
     * Looks up one shop by app id and shop code. appId is written into the SQL as a quoted literal
     * such as '5'; because app_id has integer affinity, SQLite converts that text and it still
     * equals 5. shopCode is bound instead, and String.valueOf turns a null code into the text
     * "null".
     */
    public AppItem findShop(int appId,String shopCode) {

        SQLiteDatabase dbReader = getReadableDatabase();
        Cursor cursor = dbReader.rawQuery(
                "select " +
                        idColumn + "," +
                        shopNameColumn + "," +
                        addressColumn + "," +
                        latitudeColumn + "," +
                        longitudeColumn + "," +
                        companyNameColumn + "," +
                        idCategoryColumn + "," +
                        textExplainColumn + "," +
                        urlColumn + "," +
                        phoneNumberColumn + "," +
                        workTimeColumn + "," +
                        dayOffColumn + "," +
                        image1Column + "," +
                        image2Column + "," +
                        image3Column + "," +
                        image4Column + "," +
                        appIconColumn + "," +
                        appIdColumn + "," +
                        shopCodeColumn + "," +
                        keywordColumn + "," +
                        demoAppColumn + " " +
                        "from " +
                        "shops " +
                        " where " +
                        "app_id" + " = '" + appId + "'" + " and " + "shop_code = ?",
                new String[]{String.valueOf(shopCode)}
        );

        // Created before the read and returned even when no row matches, so a miss yields an
        // AppItem on which no setter was called, never null.
        AppItem appItem = new AppItem();

        // Only the first matching row is read; further rows with the same app id and shop code are
        // ignored.
        if (cursor.moveToFirst()) {

            appItem.setId(
                    cursor.getInt(cursor.getColumnIndex(idColumn)));
            appItem.setShopName(
                    cursor.getString(cursor.getColumnIndex(shopNameColumn)));
            appItem.setAddress(
                    cursor.getString(cursor.getColumnIndex(addressColumn)));
            appItem.setLatitude(
                    cursor.getFloat(cursor.getColumnIndex(latitudeColumn)));
            appItem.setLongitude(
                    cursor.getFloat(cursor.getColumnIndex(longitudeColumn)));
            appItem.setCompanyName(
                    cursor.getString(cursor.getColumnIndex(companyNameColumn)));
            appItem.setIdCategory(
                    cursor.getString(cursor.getColumnIndex(idCategoryColumn)));
            appItem.setTextExplain(
                    cursor.getString(cursor.getColumnIndex(textExplainColumn)));
            appItem.setUrl(
                    cursor.getString(cursor.getColumnIndex(urlColumn)));
            appItem.setPhoneNumber(
                    cursor.getString(cursor.getColumnIndex(phoneNumberColumn)));
            appItem.setWorkTime(
                    cursor.getString(cursor.getColumnIndex(workTimeColumn)));
            appItem.setDayOff(
                    cursor.getString(cursor.getColumnIndex(dayOffColumn)));
            appItem.setImage1(
                    cursor.getString(cursor.getColumnIndex(image1Column)));
            appItem.setImage2(
                    cursor.getString(cursor.getColumnIndex(image2Column)));
            appItem.setImage3(
                    cursor.getString(cursor.getColumnIndex(image3Column)));
            appItem.setImage4(
                    cursor.getString(cursor.getColumnIndex(image4Column)));
            appItem.setAppIcon(
                    cursor.getString(cursor.getColumnIndex(appIconColumn)));
            appItem.setAppId(
                    cursor.getInt(cursor.getColumnIndex(appIdColumn)));
            appItem.setShopCode(
                    cursor.getString(cursor.getColumnIndex(shopCodeColumn)));
            appItem.setKeyword(
                    cursor.getString(cursor.getColumnIndex(keywordColumn)));
            appItem.setDemoApp(
                    cursor.getString(cursor.getColumnIndex(demoAppColumn)));
        }

        cursor.close();
        dbReader.close();

        return appItem;
    }

    /**
     * Replaces shopList with the shops whose code appears in codeList, in whatever order SQLite
     * returns them; no distance sort, category filter or demo_app filter is applied.
     */
    public void loadShopsByCodes(ArrayList<String> codeList) {

        SQLiteDatabase dbReader = getReadableDatabase();

        ArrayList<String> args = new ArrayList<String>();

        StringBuilder query = new StringBuilder();
        query.append("select ");
        query.append(idColumn);
        query.append(",");
        query.append(shopNameColumn);
        query.append(",");
        query.append(addressColumn);
        query.append(",");
        query.append(latitudeColumn);
        query.append(",");
        query.append(longitudeColumn);
        query.append(",");
        query.append(companyNameColumn);
        query.append(",");
        query.append(idCategoryColumn);
        query.append(",");
        query.append(textExplainColumn);
        query.append(",");
        query.append(urlColumn);
        query.append(",");
        query.append(phoneNumberColumn);
        query.append(",");
        query.append(workTimeColumn);
        query.append(",");
        query.append(dayOffColumn);
        query.append(",");
        query.append(image1Column);
        query.append(",");
        query.append(image2Column);
        query.append(",");
        query.append(image3Column);
        query.append(",");
        query.append(image4Column);
        query.append(",");
        query.append(appIconColumn);
        query.append(",");
        query.append(appIdColumn);
        query.append(",");
        query.append(shopCodeColumn);
        query.append(",");
        query.append(keywordColumn);
        query.append(",");
        query.append(demoAppColumn);
        query.append(" ");
        query.append("from");
        query.append(" ");
        query.append("shops");
        query.append(" ");


        // A null or empty codeList adds no WHERE, so every shop in the table is loaded rather than
        // none.
        if (codeList != null && codeList.size() > 0) {

            query.append(" ");
            query.append("where");
            query.append(" ");
            query.append("shop_code in (");
            // Adds one placeholder per code, with a comma after each but the last;
            // ["A1","B2","C3"] gives shop_code in (?,?,?) bound to A1, B2, C3. A repeated code is
            // bound twice, but IN still returns each row once.
            for (int i=0;i<codeList.size();i++) {
                String code = codeList.get(i);
                int lastIndex = codeList.size()-1;
                args.add(code);
                if (i == lastIndex) {
                    query.append("?");
                } else {
                    query.append("?");
                    query.append(",");
                }
            }
            query.append(")");
        }


        Cursor cursor = dbReader.rawQuery(query.toString(),args.toArray(new String[0]));

        // As in loadShops, the list is cleared in place only after the query has run.
        if (shopList.size() > 0) {
            shopList.clear();
        }

        if (cursor != null && cursor.moveToFirst()) {

            do {

                AppItem item = new AppItem();
                item.setId(cursor.getInt(cursor.getColumnIndex(idColumn)));
                item.setShopName(cursor.getString(cursor.getColumnIndex(shopNameColumn)));
                item.setAddress(cursor.getString(cursor.getColumnIndex(addressColumn)));
                item.setLatitude(cursor.getFloat(cursor.getColumnIndex(latitudeColumn)));
                item.setLongitude(cursor.getFloat(cursor.getColumnIndex(longitudeColumn)));
                item.setCompanyName(cursor.getString(cursor.getColumnIndex(companyNameColumn)));
                item.setIdCategory(cursor.getString(cursor.getColumnIndex(idCategoryColumn)));
                item.setTextExplain(cursor.getString(cursor.getColumnIndex(textExplainColumn)));
                item.setUrl(cursor.getString(cursor.getColumnIndex(urlColumn)));
                item.setPhoneNumber(cursor.getString(cursor.getColumnIndex(phoneNumberColumn)));
                item.setWorkTime(cursor.getString(cursor.getColumnIndex(workTimeColumn)));
                item.setDayOff(cursor.getString(cursor.getColumnIndex(dayOffColumn)));
                item.setImage1(cursor.getString(cursor.getColumnIndex(image1Column)));
                item.setImage2(cursor.getString(cursor.getColumnIndex(image2Column)));
                item.setImage3(cursor.getString(cursor.getColumnIndex(image3Column)));
                item.setImage4(cursor.getString(cursor.getColumnIndex(image4Column)));
                item.setAppIcon(cursor.getString(cursor.getColumnIndex(appIconColumn)));
                item.setAppId(cursor.getInt(cursor.getColumnIndex(appIdColumn)));
                item.setShopCode(cursor.getString(cursor.getColumnIndex(shopCodeColumn)));
                item.setKeyword(cursor.getString(cursor.getColumnIndex(keywordColumn)));
                item.setDemoApp(cursor.getString(cursor.getColumnIndex(demoAppColumn)));
                shopList.add(item);

            } while (cursor.moveToNext());
        }

        cursor.close();
        dbReader.close();

    }


    /**
     * Copies the first start*limit shops from shopList, or all of them if fewer exist; start 2 and
     * limit 20 yield 40 of 50 shops, or all 30 of 30. A product of zero or less gives an empty
     * list. The returned list is new, but its AppItems are the same objects held in shopList.
     */
    public ArrayList<AppItem> getFirstShops(int start,int limit) {

        ArrayList<AppItem> list = new ArrayList<AppItem>();

        int amount = start * limit;
        for (int i = 0; i < amount; i++) {

            // Leaving the loop at the end of shopList stops once the list is exhausted, however
            // large start*limit is.
            if (i < shopList.size()) {

                list.add(shopList.get(i));
            } else {

                break;
            }
        }

        return list;
    }

    /**
     * Returns the field itself. Later loads clear and refill it in place.
     */
    public ArrayList<AppItem> getShopList() { return shopList; }

    /**
     * Returns the same object as getShopList, so it follows every later load as well.
     */
    public ArrayList<AppItem> getShops() { return getShopList(); }


    //検索結果をdemo_appが'0'か空の店のみに絞り込む
    public void loadDemoShops(double lat,double lng, String keyword, String idCategories){

        // No limit is passed, so the whole matching set is loaded and sorted by distance first;
        // copying in list order below keeps that sorted order after the demo filter.
        loadShops(lat,lng,keyword,idCategories,0,0);

        ArrayList<AppItem> results = new ArrayList<AppItem>();

        for (AppItem item : shopList) {
            // A NULL demo_app is left out here. With a null keyword the query does
            // not filter such rows out.
            if ("0".equals(item.getDemoApp()) ||
                    "".equals(item.getDemoApp())) {

                results.add(item);
            }
        }

        // The filtered shops go back into the same list object rather than into a new list.
        shopList.clear();
        shopList.addAll(results);
    }

    // public refresh shops by codes
    public void refreshShopsByCodes(ArrayList<String> codeList) {

        // Delegates to loadShopsByCodes, so a null or empty codeList loads every shop.
        loadShopsByCodes(codeList);
    }


    // public load nearby shops
    public void loadShopsNearby(double lat,double lng,
                                String keyword,String idCategories) {

        // Runs loadShops with no limit; a keyword containing '%' leaves shopList empty.
        loadShops(lat,lng,keyword,idCategories,0,0);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // Dropping first leaves a fresh empty table whether or not one existed; id is declared
        // integer primary key, so it aliases SQLite's rowid.
        db.execSQL("DROP TABLE IF EXISTS shops");
        db.execSQL("CREATE TABLE shops (" +
                idColumn + " integer primary key, " +
                shopNameColumn + " TEXT, " +
                addressColumn + " TEXT, " +
                latitudeColumn + " FLOAT, " +
                longitudeColumn + " FLOAT, " +
                companyNameColumn + " TEXT, " +
                idCategoryColumn + " TEXT, " +
                textExplainColumn + " TEXT, " +
                urlColumn + " TEXT, " +
                phoneNumberColumn + " TEXT, " +
                workTimeColumn + " TEXT, " +
                dayOffColumn + " TEXT, " +
                image1Column + " TEXT, " +
                image2Column + " TEXT," + image3Column+ " TEXT, " + image4Column+ " TEXT, " + appIconColumn + " TEXT, " + appIdColumn + " integer, " +
                shopCodeColumn + " TEXT, " +
                keywordColumn + " TEXT, " +
                demoAppColumn + " TEXT)");
    }

    // アップデート時はDBを削除して作成し直し!
    @Override
    public void onUpgrade(SQLiteDatabase db,int oldVersion,int newVersion) {

        // Any version change that reaches this method discards every stored shop; nothing is
        // migrated, and onCreate builds the empty table again.
        db.execSQL("DROP TABLE IF EXISTS shops");
        onCreate(db);

    }
}
