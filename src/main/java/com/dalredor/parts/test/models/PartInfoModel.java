/*
 * Groups a header note with a list of part requests, and the list starts out empty.
 */
package com.dalredor.parts.test.models;

import java.util.ArrayList;

public class PartInfoModel {
    public String HeaderNote;
    public ArrayList<PartDetailsRequest> Parts =new ArrayList<>();
}
