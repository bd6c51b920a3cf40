package com.dalredor.parts.test.responsemodels;

/**
 * Answer of Authentication/ValidateSpace: the application space, AES encrypted and Base64 encoded.
 * LoginController.DecryptResponse turns it into an ApplicationSpace.
 */
public class EncryptedResponse {
    public String Base64EncryptedResponse;
}
