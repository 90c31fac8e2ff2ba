package com.altero.pugpig.net.datasource;

import com.altero.pugpig.datasource.DocumentDataSource;

/**
 * Names a page by its unique id, so that it can be found again in any data source of its edition.
 */
public class PPUniquePageToken {

    private final String uniqueId;

    private PPUniquePageToken(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public static PPUniquePageToken uniquePageTokenForPageNumber(int pageNumber, DocumentDataSource dataSource) {
        return new PPUniquePageToken(dataSource.uniqueIdForPageNumber(pageNumber));
    }

    /**
     * -1 when the data source has no page with that id.
     */
    public static int pageNumberForUniquePageToken(PPUniquePageToken token, DocumentDataSource dataSource) {
        for (int page = 0; dataSource != null && page < dataSource.numberOfPages(); page++) {
            if (token.uniqueId != null && token.uniqueId.equals(dataSource.uniqueIdForPageNumber(page))) {
                return page;
            }
        }
        return -1;
    }
}
