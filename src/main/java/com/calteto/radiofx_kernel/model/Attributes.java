/*
 * Station attributes stored in Realm. Every field is a persisted column, and the nested Ads,
 * Twitter, Instagram and Facebook objects are stored as linked objects. Only country, province and
 * favorite have setters. On a station already stored in Realm, these setters must run inside a
 * write transaction, or Realm throws IllegalStateException.
 */
package com.calteto.radiofx_kernel.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A station's attributes. favorite is kept on this device only.
 */
public class Attributes extends RealmObject {

    private String stationName;
    private String stationSchool;
    private String stationLogo;
    /** A colour string such as "#1E88E5". */
    private String stationTheme;
    private String stationPhone;
    private String stationChatId;
    private String stationCountry;
    private String stationDescription;
    private String stationEmail;
    private String stationWebsite;
    /**
     * Separate from stationCountry; setCountry changes only this field.
     */
    private String country;
    private String province;
    private String stream;
    private String username;
    /**
     * A station freshly read from the network has favorite false. Saving it over the stored copy
     * without carrying this value across clears the user's choice.
     */
    private boolean favorite;
    /**
     * These flags are primitive booleans, so a station that lacks them reads as false.
     */
    private boolean hasActivePoll;
    private boolean hasChatSticky;
    private boolean hasActiveContest;
    /**
     * The linked objects stay null when the station has none, so check each one before reading its
     * fields.
     */
    private Ads ads;
    private Twitter twitter;
    private Instagram instagram;
    private Facebook facebook;

    public String getStationName() {
        return stationName;
    }

    public String getStationSchool() {
        return stationSchool;
    }

    public String getStationLogo() {
        return stationLogo;
    }

    public String getStationTheme() {
        return stationTheme;
    }

    public String getStationPhone() {
        return stationPhone;
    }

    public String getStationChatId() {
        return stationChatId;
    }

    public String getStationCountry() {
        return stationCountry;
    }

    public String getStationDescription() {
        return stationDescription;
    }

    public String getStationEmail() {
        return stationEmail;
    }

    public String getStationWebsite() {
        return stationWebsite;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getStream() {
        return stream;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isHasActivePoll() {
        return hasActivePoll;
    }

    public boolean isHasChatSticky() {
        return hasChatSticky;
    }

    public boolean isHasActiveContest() {
        return hasActiveContest;
    }

    public Ads getAds() {
        return ads;
    }

    public Twitter getTwitter() {
        return twitter;
    }

    public Instagram getInstagram() {
        return instagram;
    }

    public Facebook getFacebook() {
        return facebook;
    }

    /**
     * Each nested RealmObject class becomes its own Realm table, reached by a link from the
     * station.
     */
    public static class Ads extends RealmObject {
        /** Banner image URLs. */
        private RealmList<String> banners;

        public RealmList<String> getBanners() {
            return banners;
        }
    }

    public static class Twitter extends RealmObject {
        private String username;

        public String getUsername() {
            return username;
        }
    }

    public static class Instagram extends RealmObject {
        private String id;

        public String getId() {
            return id;
        }
    }

    public static class Facebook extends RealmObject {
        private String id;
        /**
         * A Realm list of plain strings. It is null, not empty, on an unmanaged object that never
         * received it.
         */
        private RealmList<String> pages;

        public String getId() {
            return id;
        }

        public RealmList<String> getPages() {
            return pages;
        }
    }
}
