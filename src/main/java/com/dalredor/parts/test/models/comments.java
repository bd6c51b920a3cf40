/*
 * Holds one comment record with integer id and type plus string text, author, time, language and
 * material number. It can be built empty, from positional values, or from a JSONObject. Jackson
 * can also map JSON onto the public fields through the no-argument constructor.
 */
package com.dalredor.parts.test.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets Jackson skip JSON properties with no matching field instead of failing the whole mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class comments {
    public int CommentId;
    public String Aicid;
    public String Title;
    public String Description;
    public String CommentCategory;
    public String CreatedBy;
    public String Datetime;
    public int CommentType;
    public String Lang;
    public String MaterialNumber;

    // constructor.
    public  comments(){}

    /**
     * Arguments are positional and follow field order. The two ints are CommentId and CommentType,
     * so swapping values between same-typed neighbors compiles but stores them in the wrong
     * fields.
     */
    public comments(int commentId,
                    String aicid,
                    String title,
                    String description,
                    String commentCategory,
                    String createdBy,
                    String datetime,
                    int commentType,
                    String lang,
                    String materialNumber
    )
    {
        this.CommentId=commentId;
        this.Aicid=aicid;
        this.Title=title;
        this.Description=description;
        this.CommentCategory=commentCategory;
        this.CreatedBy=createdBy;
        this.Datetime=datetime;
        this.CommentType=commentType;
        this.Lang=lang;
        this.MaterialNumber=materialNumber;
    }

    /**
     * Each key is read only when present. A missing CommentId or CommentType stays 0 and can't be
     * told apart from a real 0, while missing strings stay null.
     */
    public comments (JSONObject jo) throws JSONException {

        if(jo.has("CommentId"))
        {
            // getInt throws JSONException when the value can't be read as a number, which aborts
            // the whole comment.
            this.CommentId=jo.getInt("CommentId");
        }
        if(jo.has("Aicid"))
        {
            this.Aicid=jo.getString("Aicid");
        }
        if(jo.has("Title"))
        {
            this.Title=jo.getString("Title");
        }
        if(jo.has("Description"))
        {
            this.Description=jo.getString("Description");
        }
        if(jo.has("CommentCategory"))
        {
            this.CommentCategory=jo.getString("CommentCategory");
        }
        if(jo.has("CreatedBy"))
        {
            this.CreatedBy=jo.getString("CreatedBy");
        }
        if(jo.has("Datetime"))
        {
            this.Datetime=jo.getString("Datetime");
        }
        if(jo.has("CommentType"))
        {
            this.CommentType=jo.getInt("CommentType");
        }
        if(jo.has("Lang"))
        {
            this.Lang=jo.getString("Lang");
        }
        // The material number is read as a string, so leading zeros in the JSON string survive.
        if(jo.has("MaterialNumber"))
        {
            this.MaterialNumber=jo.getString("MaterialNumber");
        }
    }
}
