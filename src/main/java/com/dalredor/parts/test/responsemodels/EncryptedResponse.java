package com.dalredor.parts.test.responsemodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer of Authentication/ValidateSpace: the application space, AES encrypted and Base64 encoded.
 * LoginController.DecryptResponse turns it into an ApplicationSpace.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EncryptedResponse {
    public String Base64EncryptedResponse;
}
