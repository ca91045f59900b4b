/*
 * Receives a page of a station's Instagram, Facebook or Twitter feed, each in that network's own
 * response model, or a notice that the feed is not available yet.
 */
package com.calteto.radiofx_kernel.ui.views;

import com.calteto.radiofx_kernel.model.APIResponseSocialMediaFacebook.APIResponseSocialMediaFacebook;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaInstagram.APIResponseSocialMediaInstagram;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaTwitter.APIResponseSocialMediaTwitter;

/** A station's feed on one social network, one page at a time. */
public interface SocialMediaView extends BaseView {

    void displayComingSoon();

    void displayInstagramFeed(APIResponseSocialMediaInstagram feed);

    void displayFacebookFeed(APIResponseSocialMediaFacebook feed);

    void displayTwitterFeed(APIResponseSocialMediaTwitter feed);
}
