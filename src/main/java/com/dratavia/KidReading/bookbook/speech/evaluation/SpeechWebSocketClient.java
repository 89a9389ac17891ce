/*
 * Wraps a WebSocket connection for one speech evaluation exchange: the caller connects, sends text
 * and then waits for a single reply. The first message handled by onMessage stores either the
 * result JSON or an error string, then releases a one-shot latch. awaitResult and awaitError wait
 * on that latch for 2 s and 0.5 s. Transport errors from onError land in the same shared error
 * field, which connectServer and getEvalResult turn into exceptions.
 */
package com.dratavia.KidReading.bookbook.speech.evaluation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dratavia.kidreading.basic.log.Logger2;

import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class SpeechWebSocketClient extends WebSocketClient {
    private Gson            gson          = new GsonBuilder().create();
    private String          error         = "";
    private String          resultText    = "";
    /**
     * One-shot latch released by the first incoming message and then set to null, so only the
     * first reply is waited for and later awaits return at once.
     */
    private CountDownLatch  responseLatch = new CountDownLatch(1);

    public SpeechWebSocketClient(URI serverUri ) {
        super( serverUri );
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        System.out.println( "opened connection" );
    }

    /**
     * Opens the connection, waiting up to 3 s; does not touch the response latch.
     */
    public void connectServer() throws Exception {
        // connectBlocking returns false on timeout or failure; the message then carries whatever
        // onError stored, or nothing.
        if (!connectBlocking(3, TimeUnit.SECONDS)) {
            throw new Exception("connect failed: " + error);
        }
    }

    public void sendText(String text) {
        send(text);
    }

    /**
     * Waits for the evaluation reply; an error reply throws.
     */
    public String getEvalResult() throws Exception {
        String result = awaitResult();
        // Checked after the wait, so an error reply makes this throw; a timeout with no reply
        // returns the empty result text instead.
        if (!error.isEmpty()) {
            throw new Exception(error);
        }
        return result;
    }

    /**
     * Closes at once after a failed evaluation, waiting for the close to finish.
     */
    public void abort() throws InterruptedException {
        closeBlocking();
    }

    public void finish() {
        close();
    }

    public String awaitError() throws Exception{
        // Read into a local because onMessage may null the field on the socket thread between the
        // check and the await.
        CountDownLatch latch = responseLatch;
        if(latch != null)
            latch.await(500, TimeUnit.MILLISECONDS);
        return error;
    }

    public String awaitResult() throws Exception{
        CountDownLatch latch = responseLatch;
        if(latch != null)
            latch.await(2000, TimeUnit.MILLISECONDS);
        return resultText;
    }

    @Override
    public void onMessage(String message) {
        if(!message.equals("")){
            try {
                WsResponse response = gson.fromJson(message, WsResponse.class);
                // errCode "0" marks success; a reply with no errcode gives null here, and the
                // resulting exception is caught below, storing the raw message as the error.
                if(response.getErrCode().equals("0")){
                    resultText = response.getResultJson();
                }else{
                    error = response.toString();
                }
            } catch (Exception e) {
                Logger2.tag("WSClient").log("onMessage->%s",e.getMessage());
                error = message;
            }
        }
        // Runs for empty messages too, so an empty frame also releases waiters with no result
        // stored.
        CountDownLatch latch = responseLatch;
        if(latch != null) {
            latch.countDown();
            responseLatch = null;
        }
    }

    @Override
    public void onClose( int code, String reason, boolean remote ) {

    }

    @Override
    public void onError( Exception ex ) {
        // Does not release the latch, so a pending wait runs until its timeout before seeing this
        // text.
        error = ex.toString();
        ex.printStackTrace();
    }

}
