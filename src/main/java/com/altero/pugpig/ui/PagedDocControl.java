/*
 * WebView that loads one page of a DocumentDataSource: setPageNumber stores the number and loads
 * the address the data source gives for it, so setDataSource has to be called first.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.altero.pugpig.datasource.DocumentDataSource;

/**
 * The reader's page view: shows one page of its data source.
 */
public class PagedDocControl extends WebView {

    private DocumentDataSource dataSource;
    /**
     * Stays -1 until setPageNumber runs; changing the data source alone reloads nothing.
     */
    private int pageNumber = -1;

    public PagedDocControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentDataSource dataSource() {
        return dataSource;
    }

    public void setDataSource(DocumentDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public int pageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        loadUrl(dataSource.urlForPageNumber(pageNumber).toString());
    }
}
