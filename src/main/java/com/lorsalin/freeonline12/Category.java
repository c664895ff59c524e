/*
 * Holds one catalog category: its owning Catalog, text fields that start as empty strings, and an
 * empty raw item list. The byte argument of the package-level constructor is never read.
 */
package com.lorsalin.freeonline12;

import java.util.ArrayList;
import java.util.List;

final class Category {
    final Catalog owner;

    String name, url, title, description;
    List items;

    private Category(Catalog a_catalog) {
        owner = a_catalog;
        name = ""; url = ""; title = "";
        description = ""; items = new ArrayList();
    }

    Category(Catalog a_catalog, byte unused) {
        this(a_catalog);
    }
}
