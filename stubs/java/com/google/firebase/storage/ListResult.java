// Stand-in for Firebase Storage's ListResult (Firebase Storage is not served here): the files
// (items) directly under a reference, in name order.
package com.google.firebase.storage;

import java.util.Collections;
import java.util.List;

public class ListResult {
    private final List<StorageReference> items;

    ListResult(List<StorageReference> items) {
        this.items = Collections.unmodifiableList(items);
    }

    public List<StorageReference> getItems() {
        return items;
    }
}
