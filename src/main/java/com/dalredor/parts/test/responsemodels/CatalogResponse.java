package com.dalredor.parts.test.responsemodels;

import com.dalredor.parts.test.models.CompleteCatalog;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer of Catalog/Index, bound by Jackson in CatalogController.getFullCatalogAndAddToDB, which
 * reads Catalog.Pages. Catalog stays null when the body holds no "Catalog" key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CatalogResponse {
    public CompleteCatalog Catalog;
}
