package com.dalredor.parts.test.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Illustrated parts catalog that contains catalog pages with an hierarchy of parts
 */
public class Catalog {
    public String ID;
    public String LanguageCode;
    public String Title;
    public String Category;
    public String ProductSeries;
    public PublicationVersion Version;
    /**
     * ProductModel and Pages start as empty lists, so callers can iterate over them without a null
     * check.
     */
    public List<String> ProductModel = new ArrayList<>();
    public String Franchise;
    public String DocumentType;
    public List<PageMetadata> Pages = new ArrayList<>();
}
