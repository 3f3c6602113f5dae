package com.lorvivel.trustify.gui;

import java.util.List;

/**
 * Page arithmetic for the list screens. Pages count from 1.
 */
public final class PaginatedGui {
    private PaginatedGui() {}

    /**
     * No items give 0 pages; a partly filled last page counts as a page.
     */
    public static int pageCount(int total, int pageSize) {
        return total <= 0 ? 0 : (total + pageSize - 1) / pageSize;
    }

    /**
     * Returns the items of that page, or an empty list past the end.
     */
    public static <T> List<T> page(List<T> items, int page, int pageSize) {
        int from = (page - 1) * pageSize;
        if (from < 0 || from >= items.size()) {
            return List.of();
        }
        return items.subList(from, Math.min(items.size(), from + pageSize));
    }
}
