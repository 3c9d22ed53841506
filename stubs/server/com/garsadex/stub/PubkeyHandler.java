package com.garsadex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

/**
 * STAND-IN for the gateway's public key service (the real gateway can't be had): serves the
 * gateway's RSA public key, made when the stand-in starts, X.509 DER encoded, at the path
 * AuthorManager.downloadPubkey asks for (the server address + /com/emm_pubkey_svpn.enc.key).
 */
public class PubkeyHandler implements HttpHandler {
    public static final String PATH = "/line/com/emm_pubkey_svpn.enc.key";

    /** The key served. */
    public static byte[] key;

    PubkeyHandler() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            key = generator.generateKeyPair().getPublic().getEncoded();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        GatewayServer.reply(exchange, 200, "application/octet-stream", key);
    }
}
