/*
 * Carries a part number, description and quantity, all strings, which are set once through the
 * constructor.
 */
package com.dalredor.parts.test.models;

public class PartDetailsRequest {
    public PartDetailsRequest(String partNumber, String description, String quantity)
    {
        PartNumber = partNumber;
        Description=description;
        Quantity = quantity;

    }
    public String PartNumber;
    public String Description;
    public String Quantity;
}
