/*
 * Contract for a table of contents shown beside a reader. It is created with initWithContentView,
 * which returns a provider for chaining, then given a DocumentExtendedDataSource, and told through
 * updateContentsSelectionForPageWithToken which page is showing so it can mark that page.
 */
package com.altero.pugpig.ui;

import android.view.View;

import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.datasource.PPUniquePageToken;

/**
 * A table of contents that a reader shows beside its pages.
 */
public interface PPAbstractTableOfContentsProvider {
    PPAbstractTableOfContentsProvider initWithContentView(PPContentViewTableOfContentsInterface contentView);

    float tableOfContentsWidth();

    View tableOfContentsView();

    DocumentExtendedDataSource dataSource();

    void setDataSource(DocumentExtendedDataSource dataSource);

    PPContentViewTableOfContentsInterface contentView();

    int drawerLayoutLockMode();

    void updateContentsSelectionForPageWithToken(PPUniquePageToken uniquePageToken);

    boolean hasEditMode();

    boolean editMode();

    void setEditMode(boolean editMode);
}
