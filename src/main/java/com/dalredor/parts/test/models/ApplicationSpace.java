/*
 * Plain data holder for an application space, with only public fields and no logic; IsActive is a
 * boxed Boolean, so it can be null as well as true or false.
 */
package com.dalredor.parts.test.models;

import java.util.List;

public class ApplicationSpace {
    public String Description;
    public String SpaceName;
    public String SpaceDisplayName;
    public String SpaceNameLowerCase;
    public String Owner;
    public String AdminEmail;
    public String Id;
    public String DateCreated;
    public String AccessKeyId;
    public String AccessKeySecret;
    public Boolean IsActive;
    public List<String> SecurityTokens;
    public RepositorySettings ExtendedAttributes;
}
