/*
 * Holds a query result as three parts: rel-to-href links, a Page with paging data, and the content
 * list. The empty constructor leaves all three null, and equality and hashing cover all three
 * fields.
 */
package ralnelin.de.bririvel.wrapper.commons;

import java.util.List;
import java.util.Map;

/**
 * This response wraps the server response to a query request
 * Contains link information about possible actions and their urls as well as paging information
 */
public class QueryResponse<T> {

    /**
     * Same rel-to-href shape that LinkDeserializer builds from a JSON array.
     */
    Map<String, String> links;
    Page page;
    List<T> content;

    public QueryResponse() {
    }

    public QueryResponse(Map<String, String> links, Page page, List<T> content) {
        this.links = links;
        this.page = page;
        this.content = content;
    }

    public List<T> getContent() {
        return content;
    }

    public Map<String, String> getLinks() {
        return links;
    }

    public Page getPage() {
        return page;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QueryResponse<?> that = (QueryResponse<?>) o;

        // Each field counts as equal when both sides are null, so two responses with no fields set
        // are equal.
        if (getLinks() != null ? !getLinks().equals(that.getLinks()) : that.getLinks() != null) return false;
        if (getPage() != null ? !getPage().equals(that.getPage()) : that.getPage() != null) return false;
        return !(getContent() != null ? !getContent().equals(that.getContent()) : that.getContent() != null);

    }

    @Override
    public int hashCode() {
        // Combines the three field hashes as ((links*31)+page)*31+content, using 0 for null, which
        // keeps it consistent with equals.
        int result = getLinks() != null ? getLinks().hashCode() : 0;
        result = 31 * result + (getPage() != null ? getPage().hashCode() : 0);
        result = 31 * result + (getContent() != null ? getContent().hashCode() : 0);
        return result;
    }
}
