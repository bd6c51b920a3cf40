/*
 * Holds the same scalar fields and child pages as a Page, but has no entries, callouts or
 * comments. Its lists start empty at construction, and it has no parsing of its own.
 */
package com.dalredor.parts.test.models;

import java.util.ArrayList;
import java.util.List;

public class PageMetadata {

	public String ID;
	public String Title;
	public int PagesCount;
	public int EntriesCount;
	public int Sequence;
	public String PageNumber;
	public String ExternalContent;
	public String SuppTitle;
	public Illustration Illustration;
	public List<PageMetadata> Pages = new ArrayList<PageMetadata>();
	public List<Field> Fields = new ArrayList<Field>();
	public List<Filter> Filters = new ArrayList<Filter>();
	public int CalloutsCount;

}
