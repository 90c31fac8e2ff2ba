package com.altero.pugpig.ui;

import com.altero.pugpig.net.datasource.PPUniquePageToken;

/**
 * The reader that a table of contents drives.
 */
public interface PPContentViewTableOfContentsInterface {
    void selectPageWithToken(PPUniquePageToken token);
}
