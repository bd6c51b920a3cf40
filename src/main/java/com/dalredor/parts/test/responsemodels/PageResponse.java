package com.dalredor.parts.test.responsemodels;

import com.dalredor.parts.test.models.Page;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer of Catalog/PartsList, bound by Jackson in CatalogController.getPartsListAndAddToDB.
 * Results is the requested page; it stays null when the body holds no "Results" key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PageResponse {
    public Page Results;
}
