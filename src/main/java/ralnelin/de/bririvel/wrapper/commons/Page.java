/*
 * Holds the paging block of a list response. Only number and totalPages have getters, while
 * equality compares all four fields.
 */
package ralnelin.de.bririvel.wrapper.commons;

/**
 * The page block of a list response: {"size","totalElements","totalPages","number"}.
 */
public class Page {

    int size;
    long totalElements;
    int totalPages;
    int number;

    public int getNumber() {
        return number;
    }

    public int getTotalPages() {
        return totalPages;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Page page = (Page) o;

        return size == page.size && totalElements == page.totalElements
                && totalPages == page.totalPages && number == page.number;
    }

    @Override
    public int hashCode() {
        int result = size;
        // Folds the 64-bit total into an int by XORing its high and low halves. hashCode then
        // covers the same four fields as equals, so the two stay consistent.
        result = 31 * result + (int) (totalElements ^ (totalElements >>> 32));
        result = 31 * result + totalPages;
        result = 31 * result + number;
        return result;
    }
}
