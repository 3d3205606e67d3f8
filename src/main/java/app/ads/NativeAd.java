/*
 * Mutable holder for one native ad's display text, tracking URLs and media items, filled in by
 * setters. NativeAdDatabase.insertNativeAd writes it out as one native_ad row plus one
 * native_ad_media row per media item. Only icon, name and description are set at construction, and
 * every other field stays null until its setter is called.
 */
package app.ads;

import java.util.List;

/**
 * Native ad data wrapper object.
 * The simplest form of native ad will only have icon, name and description.
 */
public class NativeAd {

    private String clickUrl;
    private String icon, name, description, sponsorLabel, buttonLabel;

    private String adChoicesUrl;

    private String mediaPageTitle, mediaPageIcon;

    private String extraContent;

    /**
     * NativeAdDatabase joins each of these three lists with commas into a single text column, and
     * it skips the column when the list is null.
     */
    private List<String> impressionUrls;
    private List<String> uniqueImpressionUrls;
    private List<String> clickTrackingUrls;

    /**
     * Each item becomes a native_ad_media row keyed by the new ad's _id, and a null list stores no
     * media.
     */
    private List<AdRequestRecord> mediaList;

    public NativeAd(String icon, String name, String description) {
        this.icon = icon;
        this.name = name;
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSponsorLabel() {
        return sponsorLabel;
    }

    public void setSponsorLabel(String sponsorLabel) {
        this.sponsorLabel = sponsorLabel;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    public List<String> getClickTrackingUrls() {
        return clickTrackingUrls;
    }

    /**
     * Setters keep the list reference as given, so later changes the caller makes to the list show
     * through the getters.
     */
    public void setClickTrackingUrls(List<String> clickTrackingUrls) {
        this.clickTrackingUrls = clickTrackingUrls;
    }

    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    public void setImpressionUrls(List<String> impressionUrls) {
        this.impressionUrls = impressionUrls;
    }

    public String getMediaPageTitle() {
        return mediaPageTitle;
    }

    public void setMediaPageTitle(String mediaPageTitle) {
        this.mediaPageTitle = mediaPageTitle;
    }

    public String getMediaPageIcon() {
        return mediaPageIcon;
    }

    public void setMediaPageIcon(String mediaPageIcon) {
        this.mediaPageIcon = mediaPageIcon;
    }

    public List<AdRequestRecord> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<AdRequestRecord> mediaList) {
        this.mediaList = mediaList;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public List<String> getUniqueImpressionUrls() {
        return uniqueImpressionUrls;
    }

    public void setUniqueImpressionUrls(List<String> uniqueImpressionUrls) {
        this.uniqueImpressionUrls = uniqueImpressionUrls;
    }

    /**
     * adChoicesUrl is not written by NativeAdDatabase.insertNativeAd, so it is not kept through a
     * database round trip.
     */
    public void setAdChoicesUrl(String adChoicesUrl) {
        this.adChoicesUrl = adChoicesUrl;
    }

    public String getAdChoicesUrl() {
        return adChoicesUrl;
    }

    public void setExtraContent(String extraContent) {
        this.extraContent = extraContent;
    }

    public String getExtraContent() {
        return extraContent;
    }
}
