/*
 * Maps a part's identity, stock, pricing and location details from a JSON object onto public
 * string fields. Construction is only possible from JSON because no other constructor exists.
 */
package com.dalredor.parts.test.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PartDetails {
    public String PartNumber;
    public String Description;
    /**
     * Quantities are kept as strings, and no numeric parsing happens here. Callers must convert
     * them and handle nulls before doing arithmetic.
     */
    public String Quantity;
    public String Note;
    public String AvailableQuantity;
    public String OnOrderQuantity;
    public String OnHandQuantity;
    /**
     * Cost, prices and currency are stored as separate raw strings; nothing here combines or
     * formats them.
     */
    public String Cost;
    public String Price;
    public String Currency;
    public String DealerPrice1;
    public String DealerPrice2;
    public String BinNumber;
    public String GroupStock;



    /**
     * Every key is optional, and a missing one leaves its field null. A value that can't be read
     * as a string throws JSONException and aborts construction.
     */
    public PartDetails(JSONObject jo) throws JSONException {
        if(jo.has("PartNumber")) {
            PartNumber = jo.getString("PartNumber");
        }
        if(jo.has("Description")) {
            Description = jo.getString("Description");
        }
        if(jo.has("Quantity")) {
            Quantity = jo.getString("Quantity");
        }
        if(jo.has("Note")) {
            Note = jo.getString("Note");
        }
        if(jo.has("AvailableQuantity")) {
            AvailableQuantity = jo.getString("AvailableQuantity");
        }
        if(jo.has("OnOrderQuantity")) {
            OnOrderQuantity = jo.getString("OnOrderQuantity");
        }
        if(jo.has("OnHandQuantity")) {
            OnHandQuantity = jo.getString("OnHandQuantity");
        }
        if(jo.has("Cost")) {
            Cost = jo.getString("Cost");
        }
        if(jo.has("Price")) {
            Price = jo.getString("Price");
        }
        if(jo.has("Currency")) {
            Currency = jo.getString("Currency");
        }
        if(jo.has("DealerPrice1")) {
            DealerPrice1 = jo.getString("DealerPrice1");
        }
        if(jo.has("DealerPrice2")) {
            DealerPrice2 = jo.getString("DealerPrice2");
        }
        if(jo.has("BinNumber")) {
            BinNumber = jo.getString("BinNumber");
        }
        if(jo.has("GroupStock")) {
            GroupStock = jo.getString("GroupStock");
        }
    }
}
