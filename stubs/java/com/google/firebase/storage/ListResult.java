// Stand-in for Firebase Storage's ListResult (Firebase Storage is not served here): the files
// (items) and folders (prefixes) directly under a reference, in name order.
package com.google.firebase.storage;

import java.util.Collections;
import java.util.List;

public class ListResult {
    private final List<StorageReference> items;
    private final List<StorageReference> prefixes;

    ListResult(List<StorageReference> items, List<StorageReference> prefixes) {
        this.items = Collections.unmodifiableList(items);
        this.prefixes = Collections.unmodifiableList(prefixes);
    }

    public List<StorageReference> getItems() {
        return items;
    }

    public List<StorageReference> getPrefixes() {
        return prefixes;
    }

    public String getPageToken() {
        return null;
    }
}
