package com.brivotor.manager.util;

import com.brivotor.manager.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoaderOptions {
    /**
     * Avatars; an empty uri or a failed load shows the default avatar.
     */
    public static DisplayImageOptions optionsUserHeader = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.icon_default_user)
            .showImageForEmptyUri(R.drawable.icon_default_user)
            .showImageOnFail(R.drawable.icon_default_user)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
}
