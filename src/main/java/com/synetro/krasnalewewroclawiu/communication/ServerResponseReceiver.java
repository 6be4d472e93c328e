/*
 * APIRequest calls this on the main thread with the trimmed reply and the request id.
 */
package com.synetro.krasnalewewroclawiu.communication;

public interface ServerResponseReceiver {
    void ServerReponseReceived(String response, int idRequest);
}
