/*
 * Catalog entry whose text fields start as empty strings and whose item list starts empty instead
 * of null.
 */
package com.mivorio.dev491009.app450293;

import java.util.ArrayList;
import java.util.List;

final class Category {
    String title;
    String imageUrl;
    String link;
    String key;
    List items;
    final Catalog catalog;

    private Category(Catalog catalog) {
        this.catalog = catalog;
        this.title = "";
        this.imageUrl = "";
        this.link = "";
        this.key = "";
        this.items = new ArrayList();
    }

    /**
     * The byte argument is ignored.
     */
    Category(Catalog catalog, byte b) {
        this(catalog);
    }
}
