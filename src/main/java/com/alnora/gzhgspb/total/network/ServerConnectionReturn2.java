/*
 * Callback that hands back an untyped object from a server request.
 */
package com.alnora.gzhgspb.total.network;

public interface ServerConnectionReturn2 {
    void ServerConnectionReturn2(Object object);
}
