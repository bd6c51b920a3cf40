/*
 * Immutable holder for a comment tied to a catalog, page and entry: the constructor sets all six
 * values, and only getters follow, with no setters.
 */
package com.dalredor.parts.test.models;

public class CommentModelWithID {
    private String catalogId;
    private String pageId;
    private String entryId;
    private String commentCategory;
    private String commentTitle;
    private String commentDesc;

    /**
     * Stores the arguments as given, nulls included; nothing is checked or trimmed.
     */
    public CommentModelWithID(String catalogId, String pageId, String entryId, String commentCategory, String commentTitle, String commentDesc) {
        this.catalogId = catalogId;
        this.pageId = pageId;
        this.entryId = entryId;
        this.commentCategory = commentCategory;
        this.commentTitle = commentTitle;
        this.commentDesc = commentDesc;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public String getPageId() {
        return pageId;
    }

    public String getEntryId() {
        return entryId;
    }

    public String getCommentCategory() {
        return commentCategory;
    }

    public String getCommentTitle() {
        return commentTitle;
    }

    public String getCommentDesc() {
        return commentDesc;
    }
}
