/*
 * Plain holder for a raw public and private key byte array pair.
 */
package ble.model;

public class KeyPair2 {
    public byte[] publicKey, privateKey;

    public KeyPair2(byte[] publicKey, byte[] privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

}
