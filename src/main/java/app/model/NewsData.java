package app.model;

import java.util.ArrayList;

/**
 * The news the server sends (RootActivityImpl.newsStore, the same object as newsManager): all the
 * items, and the member's favourites. No reader of the server's reply is here, so
 * the lists are filled by whoever has the items.
 */
public class NewsData {

    /** One news item. Image ids of 0 or less mean no image. */
    public static class NewsItem {
        public int id;
        public String title = "";
        public String body = "";
        public int year, month, day;
        public int imageId1, imageId2, imageId3, imageId4;
        public String urlText = "";
        public String url = "";

        public int getId() {
            return id;
        }

        public int getNewsId() {
            return getId();
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

        public int getImageId1() {
            return imageId1;
        }

        public int getImageId2() {
            return imageId2;
        }

        public int getImageId3() {
            return imageId3;
        }

        public int getImageId4() {
            return imageId4;
        }

        public int getFirstImageId() {
            return getImageId1();
        }

        public int getSecondImageId() {
            return getImageId2();
        }

        public int getThirdImageId() {
            return getImageId3();
        }

        public int getFourthImageId() {
            return getImageId4();
        }

        public String getUrlText() {
            return urlText;
        }

        public String getUrl() {
            return url;
        }
    }

    private final ArrayList<NewsItem> newsList = new ArrayList<>();
    private final ArrayList<NewsItem> favoriteNewsList = new ArrayList<>();

    public ArrayList<NewsItem> getNewsList() {
        return newsList;
    }

    /** The favourites tab's list (category 2). */
    public ArrayList<NewsItem> getFavoriteNewsList() {
        return favoriteNewsList;
    }

    /** The list the detail screen looks in for category 2: the favourites tab's list. */
    public ArrayList<NewsItem> getFlashNewsList() {
        return getFavoriteNewsList();
    }
}
