/*
 * Represents one line of the cart SQLite table, with column keys and a projection for queries, and
 * bindFromCursor to turn a row back into an object.
 */
package com.dalredor.parts.test.models;

import android.database.Cursor;

public class CartItem {

    /**
     * Required by SQLite. Fields that match SQLite datatypes.
     */
    public static final String TABLE_CART = "cart";

    public static final String KEY_ID = "_id";
    public static final String KEY_PartNumber = "PartNumber";
    public static final String KEY_Quantity = "Quantity";
    public static final String KEY_PartDescription = "PartDescription";
    public static final String KEY_Comments = "Comments";

    public static final String[] projection = {
            CartItem.KEY_ID,
            CartItem.KEY_PartNumber,
            CartItem.KEY_Quantity,
            CartItem.KEY_PartDescription,
            CartItem.KEY_Comments,
    };

    public String PartNumber;
    public String PartDescription;
    public int Quantity;
    public String CatalogId;
    public String PageId;
    public String Comments; // Item comments

    /**
     * The part number serves as the id, so two items with the same part number share one id.
     */
    public String getId() {
        return this.PartNumber;
    }

    /**
     * Reads the part number, description and quantity from the current row; getColumnIndexOrThrow
     * throws when one of those columns is missing, and the other fields stay null.
     */
    public static CartItem bindFromCursor(Cursor cursor)
    {
        CartItem cartItem = new CartItem();

        int idx;

        idx = cursor.getColumnIndexOrThrow(CartItem.KEY_PartNumber);
        cartItem.PartNumber = idx >= 0 ? cursor.getString(idx) : null;

        idx = cursor.getColumnIndexOrThrow(CartItem.KEY_PartDescription);
        cartItem.PartDescription = idx >= 0 ? cursor.getString(idx) : null;

        idx = cursor.getColumnIndexOrThrow(CartItem.KEY_Quantity);
        cartItem.Quantity = idx >= 0 ? cursor.getInt(idx) : 0;

        return cartItem;
    }
}
