/*
 * Callback interface for three signing events: start of signing, completion and clearing.
 */
package com.calratec.signing.listener;

public interface OnSignedListener {
    public void onStartSigning();
    public void onSigned();
    public void onClear();
}
