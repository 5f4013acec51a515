/*
 * Callback that receives the IOStatusObject from a finished server request.
 */
package com.alnora.gzhgspb.total.network;

public interface ServerConnectionReturn {
    void ServerConnectionReturn(IOStatusObject ioStatusObject);
}
