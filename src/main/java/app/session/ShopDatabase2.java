/*
 * Stores shop records in a local SQLite table named shops and loads query results into one
 * in-memory list that callers read through getShops or getShopPage. Every query method clears and
 * refills that same list object, so a reference taken earlier from getShops shows the newest
 * results. The keyword search orders rows by a rough squared-degree distance in SQL, can filter by
 * category in Java, and then re-sorts by real distance. Each read or write opens the database
 * through the helper and closes it afterwards. A schema version change drops the table and
 * recreates it, which discards all stored rows.
 */
package app.session;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import app.model.ShopEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.gartador.sobaman.RootActivityImpl;

public class ShopDatabase2 extends SQLiteOpenHelper {
    /**
     * Raising this number makes the helper call onUpgrade on the next open, and onUpgrade drops
     * every stored shop row.
     */
    private final static int DB_VERSION = 3;
    private Context context;
    RootActivityImpl activity;
    /**
     * These names serve as schema columns in onCreate, as ContentValues keys and as cursor
     * lookups, but the select lists below spell the same names literally, so renaming one here
     * also needs those strings changed.
     */
    private String idColumn = "id",
            shopNameColumn = "shop_name",
            addressColumn = "address",
            latitudeColumn = "latitude",
            longitudeColumn = "longitude",
            companyNameColumn = "company_name",
            categoryIdColumn = "id_category",
            textExplainColumn = "text_explain",
            urlColumn = "url",
            phoneNumberColumn = "phone_number",
            workTimeColumn = "work_time",
            dayOffColumn = "day_off",
            image1Column = "image1",
            image2Column = "image2",
            image3Column = "image3",
            image4Column = "image4",
            appIconColumn = "app_icon",
            appIdColumn = "app_id",
            shopCodeColumn = "shop_code",
            keywordColumn = "keyword",
            demoAppColumn = "demo_app";

    /**
     * This list is shared by every query method and by getShops, and it is always cleared and
     * refilled in place rather than replaced.
     */
    private ArrayList<ShopEntry> shops ;

    public ShopDatabase2(Context context) {
        super(context, "shop_db", null, DB_VERSION);
        this.shops = new ArrayList<>();
        this.context = context;
        // The cast means this helper can only be built with a context that is a RootActivityImpl;
        // any other Context throws ClassCastException here.
        activity = (RootActivityImpl) context;
    }

    /**
     * The SQL search does not always exclude demo rows, because the exact shop_code branch and the
     * no-keyword case have no demo_app condition, so this second pass removes any entry whose
     * demo_app is neither "0" nor empty.
     */
    public void queryNonDemoShops(double latitude, double longitude, String searchKeyword, String idCategories) {
        queryShops(latitude, longitude, searchKeyword, idCategories, 0, 0);

        //デモアプリ分を除去する
        ArrayList<ShopEntry> shopEntries = new ArrayList<>();
        for (ShopEntry shopEntry : shops) {
            if (shopEntry.getDemoApp().equals("0") || shopEntry.getDemoApp().equals("")) {
                shopEntries.add(shopEntry);
            }
        }
        // The filtered entries are copied back into the same list object so that references from
        // getShops stay valid.
        shops.clear();
        shops.addAll(shopEntries);
    }

    /**
     * This runs the same search as queryNonDemoShops without the demo filter, and page and
     * per-page are both 0, so no limit clause is added.
     */
    public void queryNearbyShops(double latitude, double longitude, String searchKeyword, String idCategories) {
        queryShops(latitude,longitude,searchKeyword,idCategories,0,0);
    }

    public void loadShopsByCodes(ArrayList<String> storeCodes) {
        queryShopsByCodes(storeCodes);
    }

    /**
     * The SQL selects and orders rows by a cheap degree-based distance and loads them into shops,
     * and the database is closed before the optional category filter and the final sort by metric
     * distance run in memory.
     */
    private void queryShops(double latitude, double longitude, String searchKeyword, String idCategories, int pageNumber, int perPageNumber) {

        SQLiteDatabase db = getReadableDatabase();
        StringBuilder queryString = new StringBuilder();
        // the search keyword is bound as a parameter rather than written into the SQL
        ArrayList<String> selectionArgs = new ArrayList<>();
        queryString.append("select");
        queryString.append(" ");
        queryString.append("id,shop_name,address,latitude,longitude,company_name,id_category,");
        queryString.append("text_explain,url,phone_number,work_time,day_off,image1,image2,image3,image4,");
        queryString.append("app_icon,app_id,shop_code,keyword,demo_app");
        queryString.append(" ");
        queryString.append("from");
        queryString.append(" ");
        queryString.append("shops");
        queryString.append(" ");

        // An empty keyword still adds the where clause, and the pattern it builds, '%%', matches
        // any non-null value, so every non-demo row with a non-null searched column is returned.
        if (searchKeyword != null) {
            queryString.append(" ");
            queryString.append("where");
            queryString.append(" ");
        }

        if (searchKeyword != null) {

            // A keyword containing '%' returns no results without querying. '_' is not checked, so
            // it still matches any single character inside the LIKE patterns.
            if (searchKeyword.startsWith("%") || searchKeyword.endsWith("%") || searchKeyword.contains("%")) {
                // This path clears the shared list, so a list obtained earlier from getShops() is
                // emptied as well.
                this.shops.clear();
                return;
            }

            // There are four OR branches. One branch matches shop_code as a substring for non-demo
            // rows or exactly, for any row, through LIKE without wildcards. The others match
            // shop_name, address and keyword as substrings, each limited to demo_app '0' or ''.
            // For example, keyword "soba" gives patterns like '%soba%'.
            queryString.append("((");
            queryString.append("shop_code like '%' || ? || '%' and (demo_app like '0' or demo_app like ''))").append(" ").append("or shop_code like ?) ");
            // The five placeholders are filled in the order they appear in the SQL, so each add
            // must stay next to its clause; moving one would bind the keyword to the wrong
            // position.
            selectionArgs.add(searchKeyword);
            selectionArgs.add(searchKeyword);
            queryString.append("or (");
            queryString.append("shop_name like '%' || ? || '%' and (demo_app like '0' or demo_app like ''))").append(" ");
            selectionArgs.add(searchKeyword);
            queryString.append("or (");
            queryString.append("address like '%' || ? || '%' and (demo_app like '0' or demo_app like ''))").append(" ");
            selectionArgs.add(searchKeyword);
            queryString.append("or (");
            queryString.append("keyword like '%' || ? || '%' and (demo_app like '0' or demo_app like ''))").append(" ");
            selectionArgs.add(searchKeyword);
        }

        // The order is the squared coordinate difference in degrees. For a user at (35.0, 139.0)
        // and a shop at (35.01, 139.02), it gives 0.0001 + 0.0004 = 0.0005. The coordinates are
        // wrapped in parentheses so that a negative value renders as latitude-(-33.8), not
        // latitude--33.8, where "--" would begin an SQL comment.
        queryString.append("order by");
        queryString.append(" ");
        queryString.append("(((latitude-");
        queryString.append("(");
        queryString.append(latitude);
        queryString.append(")");
        queryString.append(")*(latitude-");
        queryString.append("(");
        queryString.append(latitude);
        queryString.append(")");
        queryString.append("))+((longitude-");
        queryString.append("(");
        queryString.append(longitude);
        queryString.append(")");
        queryString.append(")*(longitude-");
        queryString.append("(");
        queryString.append(longitude);
        queryString.append(")");
        queryString.append("))) asc");

        // Both callers pass 0, so no limit is added. When a limit is added, it is page times
        // per-page, counted from the first row, which matches the cumulative slice that
        // getShopPage returns.
        if (perPageNumber > 0 && pageNumber > 0) {
            queryString.append(" ");
            queryString.append("limit");
            queryString.append(" ");
            queryString.append(perPageNumber * pageNumber);
        }
        Cursor cursor = db.rawQuery(queryString.toString(), selectionArgs.toArray(new String[0]));
        // Results from the previous query are dropped before this query's rows are appended.
        if (shops.size() > 0) {
            shops.clear();
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Each row appends a new entry first and then fills it through the last index, so
                // the setters below always target the row just read.
                shops.add(new ShopEntry());
                shops.get(shops.size() - 1).setId(cursor.getInt(cursor.getColumnIndex(idColumn)));
                shops.get(shops.size() - 1).setShopName(cursor.getString(cursor.getColumnIndex(shopNameColumn)));
                shops.get(shops.size() - 1).setAddress(cursor.getString(cursor.getColumnIndex(addressColumn)));
                // getFloat narrows the stored coordinate to float precision. Near longitude 139
                // that step is about 1.5e-5 degrees, roughly 1.7 m.
                shops.get(shops.size() - 1).setLatitude(cursor.getFloat(cursor.getColumnIndex(latitudeColumn)));
                shops.get(shops.size() - 1).setLongitude(cursor.getFloat(cursor.getColumnIndex(longitudeColumn)));
                shops.get(shops.size() - 1).setCompanyName(cursor.getString(cursor.getColumnIndex(companyNameColumn)));
                shops.get(shops.size() - 1).setIdCategory(cursor.getString(cursor.getColumnIndex(categoryIdColumn)));
                shops.get(shops.size() - 1).setTextExplain(cursor.getString(cursor.getColumnIndex(textExplainColumn)));
                shops.get(shops.size() - 1).setUrl(cursor.getString(cursor.getColumnIndex(urlColumn)));
                shops.get(shops.size() - 1).setPhoneNumber(cursor.getString(cursor.getColumnIndex(phoneNumberColumn)));
                shops.get(shops.size() - 1).setWorkTime(cursor.getString(cursor.getColumnIndex(workTimeColumn)));
                shops.get(shops.size() - 1).setDayOff(cursor.getString(cursor.getColumnIndex(dayOffColumn)));
                shops.get(shops.size() - 1).setImage1(cursor.getString(cursor.getColumnIndex(image1Column)));
                shops.get(shops.size() - 1).setImage2(cursor.getString(cursor.getColumnIndex(image2Column)));
                shops.get(shops.size() - 1).setImage3(cursor.getString(cursor.getColumnIndex(image3Column)));
                shops.get(shops.size() - 1).setImage4(cursor.getString(cursor.getColumnIndex(image4Column)));
                shops.get(shops.size() - 1).setAppIcon(cursor.getString(cursor.getColumnIndex(appIconColumn)));
                shops.get(shops.size() - 1).setAppId(cursor.getInt(cursor.getColumnIndex(appIdColumn)));
                shops.get(shops.size() - 1).setShopCode(cursor.getString(cursor.getColumnIndex(shopCodeColumn)));
                shops.get(shops.size() - 1).setKeyword(cursor.getString(cursor.getColumnIndex(keywordColumn)));
                shops.get(shops.size() - 1).setDemoApp(cursor.getString(cursor.getColumnIndex(demoAppColumn)));
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        db.close();

        //フィルター処理
        if (idCategories != null) {
            ArrayList<ShopEntry> filterShops = new ArrayList<>();

            //フィルターカテゴリ選択あり
            List<String> categories = Arrays.asList(idCategories.split("-"));
            for (ShopEntry shopEntry : shops) {
                boolean flgMatch = false;
                final String split[] = shopEntry.getIdCategory().split("\\+");

                for (String category : split) {
                    if (categories.contains(category)) {
                        flgMatch = true;
                        break;
                    }
                }
                if (flgMatch) {
                    filterShops.add(shopEntry);
                }
            }
            shops.clear();
            shops.addAll(filterShops);
        }


        // The SQL order treats a degree of longitude as equal to a degree of latitude, so this
        // re-sort by metric distance can change the order. Collections.sort is stable, so shops at
        // equal distance keep their SQL order.
        Collections.sort(shops, new Comparator<ShopEntry>() {
            @Override
            public int compare(ShopEntry first, ShopEntry next) {
                // Location.distanceBetween writes the distance in meters into element 0, and a
                // one-element array is enough when the bearings are not needed.
                float[] resultsFirst = new float[1];
                float[] resultsNext = new float[1];

                Location.distanceBetween(latitude, longitude, first.getLatitude(), first.getLongitude(), resultsFirst);
                Location.distanceBetween(latitude, longitude, next.getLatitude(), next.getLongitude(), resultsNext);

                // The floats are compared directly rather than subtracted and cast to int, because
                // a difference of 0.4 m would truncate to 0 and make two different distances count
                // as equal.
                if (resultsFirst[0] > resultsNext[0]) {
                    return 1;

                } else if (resultsFirst[0] < resultsNext[0]) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }


    /**
     * The id column is written explicitly. db.insert reports a conflict by returning -1 instead of
     * throwing, and the result is ignored here, so inserting an existing id leaves the stored row
     * unchanged. Use hasShop and updateShop for existing shops.
     */
    public void insertShop(ShopEntry shopEntry) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(idColumn, shopEntry.getId());
        values.put(shopNameColumn, shopEntry.getShopName());
        values.put(addressColumn, shopEntry.getAddress());
        values.put(latitudeColumn, shopEntry.getLatitude());
        values.put(longitudeColumn, shopEntry.getLongitude());
        values.put(companyNameColumn, shopEntry.getCompanyName());
        values.put(categoryIdColumn, shopEntry.getIdCategory());
        values.put(textExplainColumn, shopEntry.getTextExplain());
        values.put(urlColumn, shopEntry.getUrl());
        values.put(phoneNumberColumn, shopEntry.getPhoneNumber());
        values.put(workTimeColumn, shopEntry.getWorkTime());
        values.put(dayOffColumn, shopEntry.getDayOff());
        values.put(image1Column, shopEntry.getImage1());
        values.put(image2Column, shopEntry.getImage2());
        values.put(image3Column, shopEntry.getImage3());
        values.put(image4Column, shopEntry.getImage4());
        values.put(appIconColumn, shopEntry.getAppIcon());
        values.put(appIdColumn, shopEntry.getAppId());
        values.put(shopCodeColumn, shopEntry.getShopCode());
        values.put(keywordColumn, shopEntry.getKeyword());
        values.put(demoAppColumn, shopEntry.getDemoApp());
        db.insert("shops", null, values);
        db.close();
    }

    /**
     * Every column except id is overwritten for the row whose id matches. The method returns the
     * number of rows changed, which is 1 when the shop exists and 0 otherwise.
     */
    public int updateShop(ShopEntry shopEntry) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(shopNameColumn, shopEntry.getShopName());
        values.put(addressColumn, shopEntry.getAddress());
        values.put(latitudeColumn, shopEntry.getLatitude());
        values.put(longitudeColumn, shopEntry.getLongitude());
        values.put(companyNameColumn, shopEntry.getCompanyName());
        values.put(categoryIdColumn, shopEntry.getIdCategory());
        values.put(textExplainColumn, shopEntry.getTextExplain());
        values.put(urlColumn, shopEntry.getUrl());
        values.put(phoneNumberColumn, shopEntry.getPhoneNumber());
        values.put(workTimeColumn, shopEntry.getWorkTime());
        values.put(dayOffColumn, shopEntry.getDayOff());
        values.put(image1Column, shopEntry.getImage1());
        values.put(image2Column, shopEntry.getImage2());
        values.put(image3Column, shopEntry.getImage3());
        values.put(image4Column, shopEntry.getImage4());
        values.put(appIconColumn, shopEntry.getAppIcon());
        values.put(appIdColumn, shopEntry.getAppId());
        values.put(shopCodeColumn, shopEntry.getShopCode());
        values.put(keywordColumn, shopEntry.getKeyword());
        values.put(demoAppColumn, shopEntry.getDemoApp());
        int result = db.update("shops", values, idColumn + "=?", new String[]{String.valueOf(shopEntry.getId())});
        db.close();
        return result;
    }

    public boolean hasShop(int shopId) {
        SQLiteDatabase db = getReadableDatabase();
        // The query is true when at least one row has this id. The int is written into the SQL as
        // a quoted literal, and the integer affinity of the primary-key column lets '5' compare
        // equal to 5.
        Cursor cursor = db.rawQuery("SELECT * FROM shops WHERE " + idColumn + "='" + shopId + "'", null);
        boolean result = cursor.moveToFirst();
        db.close();
        cursor.close();
        return result;
    }


    /**
     * The method always returns a new ShopEntry. When no row matches app_id and shop_code, the
     * entry is returned with no fields set instead of null, so callers must check its fields to
     * tell a hit from a miss. Only the first matching row is read.
     */
    public ShopEntry findShop(int appId, String shopCode) {
        SQLiteDatabase db = getReadableDatabase();
        String sql = "select id,shop_name,address,latitude,longitude,company_name,id_category,text_explain,url,phone_number,work_time,day_off,image1,image2,image3,image4,app_icon,app_id,shop_code,keyword,demo_app from shops " +
                " where app_id = '" + appId + "' and shop_code = ?";
        // String.valueOf turns a null shopCode into the text "null", so a null code searches for
        // that literal string.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(shopCode)});

        ShopEntry shopEntry = new ShopEntry();
        if (cursor.moveToFirst()) {
            shopEntry.setId(cursor.getInt(cursor.getColumnIndex(idColumn)));
            shopEntry.setShopName(cursor.getString(cursor.getColumnIndex(shopNameColumn)));
            shopEntry.setAddress(cursor.getString(cursor.getColumnIndex(addressColumn)));
            shopEntry.setLatitude(cursor.getFloat(cursor.getColumnIndex(latitudeColumn)));
            shopEntry.setLongitude(cursor.getFloat(cursor.getColumnIndex(longitudeColumn)));
            shopEntry.setCompanyName(cursor.getString(cursor.getColumnIndex(companyNameColumn)));
            shopEntry.setIdCategory(cursor.getString(cursor.getColumnIndex(categoryIdColumn)));
            shopEntry.setTextExplain(cursor.getString(cursor.getColumnIndex(textExplainColumn)));
            shopEntry.setUrl(cursor.getString(cursor.getColumnIndex(urlColumn)));
            shopEntry.setPhoneNumber(cursor.getString(cursor.getColumnIndex(phoneNumberColumn)));
            shopEntry.setWorkTime(cursor.getString(cursor.getColumnIndex(workTimeColumn)));
            shopEntry.setDayOff(cursor.getString(cursor.getColumnIndex(dayOffColumn)));
            shopEntry.setImage1(cursor.getString(cursor.getColumnIndex(image1Column)));
            shopEntry.setImage2(cursor.getString(cursor.getColumnIndex(image2Column)));
            shopEntry.setImage3(cursor.getString(cursor.getColumnIndex(image3Column)));
            shopEntry.setImage4(cursor.getString(cursor.getColumnIndex(image4Column)));
            shopEntry.setAppIcon(cursor.getString(cursor.getColumnIndex(appIconColumn)));
            shopEntry.setAppId(cursor.getInt(cursor.getColumnIndex(appIdColumn)));
            shopEntry.setShopCode(cursor.getString(cursor.getColumnIndex(shopCodeColumn)));
            shopEntry.setKeyword(cursor.getString(cursor.getColumnIndex(keywordColumn)));
            shopEntry.setDemoApp(cursor.getString(cursor.getColumnIndex(demoAppColumn)));
        }
        cursor.close();
        db.close();
        return shopEntry;
    }

    /**
     * The slice holds everything up to the end of the requested page, not a single page. With 25
     * shops and 10 per page, page 2 gives the first 20 and page 3 gives all 25. A zero page number
     * or page size gives an empty list. The list is new, but the ShopEntry objects are shared with
     * shops.
     */
    public ArrayList<ShopEntry> getShopPage(int pageNumber, int perPageNumber) {
        ArrayList<ShopEntry> shopPage = new ArrayList<>();
        for (int i = 0; i < pageNumber * perPageNumber && i < shops.size(); i++) {
            shopPage.add(shops.get(i));
        }
        return shopPage;

    }

    /**
     * This returns the live shared list, which every later query clears and refills.
     */
    public ArrayList<ShopEntry> getShops() {
        return shops;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Dropping the table first lets onCreate run against a database that already has the shops
        // table, which is how onUpgrade uses it.
        database.execSQL("DROP TABLE IF EXISTS shops");
        // A column declared integer primary key becomes the SQLite rowid, so ids are unique, and
        // an insert without an id would get one assigned.
        database.execSQL("CREATE TABLE shops (" +
                        idColumn + " integer primary key, " +
                        shopNameColumn + " TEXT, " +
                        addressColumn + " TEXT, " +
                        latitudeColumn + " FLOAT, " +
                        longitudeColumn + " FLOAT, " +
                        companyNameColumn + " TEXT, " +
                        categoryIdColumn + " TEXT, " +
                        textExplainColumn + " TEXT, " +
                        urlColumn + " TEXT, " +
                        phoneNumberColumn + " TEXT, " +
                        workTimeColumn + " TEXT, " +
                        dayOffColumn + " TEXT, " +
                        image1Column + " TEXT, " +
                        image2Column + " TEXT," +
                        image3Column + " TEXT, " +
                        image4Column + " TEXT, " +
                        appIconColumn + " TEXT, " +
                        appIdColumn + " integer, " +
                        shopCodeColumn + " TEXT, " +
                        keywordColumn + " TEXT, " +
                        demoAppColumn + " TEXT)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase discards all shop rows, and the data must be inserted again
        // afterwards. A version decrease reaches the SQLiteOpenHelper default onDowngrade, which
        // throws.
        db.execSQL("DROP TABLE IF EXISTS shops");
        onCreate(db);
    }

    /**
     * The method loads shops whose shop_code is in the list, with one placeholder per code. For
     * example, ["A1", "B2", "C3"] becomes shop_code in (?,?,?). A null or empty list adds no where
     * clause and loads every row. There is no ordering, distance sort, category filter or demo
     * filter here.
     */
    public void queryShopsByCodes(ArrayList<String> storeCodes) {
        SQLiteDatabase db = getReadableDatabase();
        StringBuilder query = new StringBuilder();
        query.append("select");
        query.append(" ");
        query.append("id,shop_name,address,latitude,longitude,company_name,id_category,");
        query.append("text_explain,url,phone_number,work_time,day_off,image1,image2,image3,image4,");
        query.append("app_icon,app_id,shop_code,keyword,demo_app");
        query.append(" ");
        query.append("from");
        query.append(" ");
        query.append("shops");
        query.append(" ");
        if (storeCodes != null && storeCodes.size() > 0) {
            query.append(" ");
            query.append("where");
            query.append(" ");

            query.append("shop_code in (");
            for (int i = 0; i < storeCodes.size(); i++) {
                // The comma is left off after the last placeholder so that the list closes as
                // "?,?)" rather than "?,)".
                boolean isLast = i == storeCodes.size() - 1;

                query.append("?");
                if (!isLast) {
                    query.append(",");
                }
            }
            query.append(")");
        }

        String[] selectionArgs = null;
        if (storeCodes != null && storeCodes.size() > 0) {
            selectionArgs = new String[storeCodes.size()];
            for (int i = 0; i < storeCodes.size(); i++) {
                // String.valueOf turns a null element into the text "null", so it matches only a
                // row whose shop_code is that literal string.
                selectionArgs[i] = String.valueOf(storeCodes.get(i));
            }
        }

        Cursor cursor = db.rawQuery(query.toString(), selectionArgs);

        // Earlier results are cleared, so after this call the list holds only the matched codes. A
        // code that matches several rows adds each of them, and repeating a code in the list adds
        // no extra copies.
        if (shops.size() > 0) {
            shops.clear();
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ShopEntry shopEntry = new ShopEntry();
                shopEntry.setId(cursor.getInt(cursor.getColumnIndex(idColumn)));
                shopEntry.setShopName(cursor.getString(cursor.getColumnIndex(shopNameColumn)));
                shopEntry.setAddress(cursor.getString(cursor.getColumnIndex(addressColumn)));
                shopEntry.setLatitude(cursor.getFloat(cursor.getColumnIndex(latitudeColumn)));
                shopEntry.setLongitude(cursor.getFloat(cursor.getColumnIndex(longitudeColumn)));
                shopEntry.setCompanyName(cursor.getString(cursor.getColumnIndex(companyNameColumn)));
                shopEntry.setIdCategory(cursor.getString(cursor.getColumnIndex(categoryIdColumn)));
                shopEntry.setTextExplain(cursor.getString(cursor.getColumnIndex(textExplainColumn)));
                shopEntry.setUrl(cursor.getString(cursor.getColumnIndex(urlColumn)));
                shopEntry.setPhoneNumber(cursor.getString(cursor.getColumnIndex(phoneNumberColumn)));
                shopEntry.setWorkTime(cursor.getString(cursor.getColumnIndex(workTimeColumn)));
                shopEntry.setDayOff(cursor.getString(cursor.getColumnIndex(dayOffColumn)));
                shopEntry.setImage1(cursor.getString(cursor.getColumnIndex(image1Column)));
                shopEntry.setImage2(cursor.getString(cursor.getColumnIndex(image2Column)));
                shopEntry.setImage3(cursor.getString(cursor.getColumnIndex(image3Column)));
                shopEntry.setImage4(cursor.getString(cursor.getColumnIndex(image4Column)));
                shopEntry.setAppIcon(cursor.getString(cursor.getColumnIndex(appIconColumn)));
                shopEntry.setAppId(cursor.getInt(cursor.getColumnIndex(appIdColumn)));
                shopEntry.setShopCode(cursor.getString(cursor.getColumnIndex(shopCodeColumn)));
                shopEntry.setKeyword(cursor.getString(cursor.getColumnIndex(keywordColumn)));
                shopEntry.setDemoApp(cursor.getString(cursor.getColumnIndex(demoAppColumn)));
                shops.add(shopEntry);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
    }
}
