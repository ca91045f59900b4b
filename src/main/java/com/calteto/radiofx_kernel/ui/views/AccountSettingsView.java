package com.calteto.radiofx_kernel.ui.views;

import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.radiofx_kernel.rest.requests.upload_avatar.avatar_link_response.AvatarLinkResponse;

/**
 * Callbacks of the account settings screen, on top of the shared loader and error ones: fetched
 * user data, a confirmed profile update and a new avatar link.
 */
public interface AccountSettingsView extends BaseView {

    void onUserInfoFetched(ApiResponseActivateData data);

    void onUserInfoUpdated();

    /**
     * May be called off the main thread.
     */
    void setAvatarLink(AvatarLinkResponse response);
}
