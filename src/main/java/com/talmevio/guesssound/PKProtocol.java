/*
 * Wraps a WebSocket client for the match mode. Outgoing requests are JSON objects that are
 * compressed and base64-encoded into a data field beside an MD5 sign, and incoming frames are
 * decoded the same way back into JSON. Socket events arrive on the client's own thread, and
 * sendMsg forwards them through the game delegate onto the UI thread to a PKProtocolCallback. init
 * must run before connect or any send, since it creates the client. closeConnect clears the client
 * and the delegate, and after that sendMsg drops every event.
 */
package com.talmevio.guesssound;

import android.util.Log;

import com.talmevio.util.GameUtils;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class PKProtocol {

    /**
     * Event codes used only between the socket callbacks and the switch in sendMsg.
     */
    private static final int MSG_CONNECTED = 0;
    private static final int MSG_RECEIVE   = 1;
    private static final int MSG_CLOSE     = 2;
    private static final int MSG_ERROR     = 3; //code, msg

    private GameDelegate    mGameDelegate;
    private PKProtocolCallback  mCallback;
    private WebSocketClient mWebSocketClient;
    private String          address = "ws://pk.example/socket/";

    /**
     * Every method here is invoked on the UI thread through sendMsg.
     */
    interface PKProtocolCallback {
        void onConnected();
        void onReceive(JSONObject info);
        void onClose();
        void onError(int code, String msg);
    }

    public void init(GameDelegate gameDelegate, PKProtocolCallback callback) {
        mGameDelegate = gameDelegate;
        mCallback     = callback;
        try {
            initSocketClient();
        } catch (URISyntaxException e) {
            e.printStackTrace();
            sendMsg(MSG_ERROR, -3, "初始化错误");
        }
    }

    public void connect() {
        // Requires a client built by init; the library connects on its own thread, so success is
        // reported later through onOpen.
        mWebSocketClient.connect();
    }

    public void closeConnect() {
        // The fields are cleared before close, so any callback the close triggers finds them null
        // in sendMsg and is dropped; the try keeps close errors from propagating.
        WebSocketClient ws = mWebSocketClient;
        mWebSocketClient   = null;
        mGameDelegate      = null;
        if (null != ws) {
            try {
                ws.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void sendText(String msg) {
        String salt   = "YOUR_SIGN_SALT";
        // The message bytes are compressed and base64-encoded, and the sign is the MD5 of that
        // string followed by the fixed salt.
        String strData = GameUtils.zipBase64(msg.getBytes());
        String sign   = GameUtils.stringToMD5(strData+salt);
        JSONObject ret = new JSONObject();
        try {
            ret.put("data", strData);
            ret.put("sign", sign);
            // Any failure here, including a null client after closeConnect, is printed and the
            // message is lost.
            mWebSocketClient.send(ret.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pkDeleteErrorAnswer(int roomid, int round) {
        JSONObject msg         = new JSONObject();
        // Each request carries the session id and user id at the top level and its details in
        // pkdata; this one sends type 5 with the room and round.
        String sessionID = ProtocolManager.getInstance().getSessionID();
        try {
            msg.put("sessionid", sessionID);
            msg.put("userid", DataManager.getInstance().getUserId());
            JSONObject pkdata = new JSONObject();
            pkdata.put("type", 5);
            pkdata.put("roomid", roomid);
            pkdata.put("qround", round);
            msg.put("pkdata", pkdata);
            sendText(msg.toString());
        } catch (JSONException e) {
        }
    }

    public void pkSendAnswer(int roomid, int round, int result) {
        JSONObject msg         = new JSONObject();
        String sessionID = ProtocolManager.getInstance().getSessionID();
        try {
            msg.put("sessionid", sessionID);
            msg.put("userid", DataManager.getInstance().getUserId());
            JSONObject pkdata = new JSONObject();
            pkdata.put("type", 1);
            pkdata.put("roomid", roomid);
            pkdata.put("qround", round);
            // The result goes out one higher than given, so a result of 0 is sent as 1.
            pkdata.put("result", result+1);
            msg.put("pkdata", pkdata);
            sendText(msg.toString());
        } catch (JSONException e) {
        }
    }

    public void pkFindPlayer() {
        JSONObject msg         = new JSONObject();
        String sessionID = ProtocolManager.getInstance().getSessionID();
        try {
            msg.put("sessionid", sessionID);
            msg.put("userid", DataManager.getInstance().getUserId());
            JSONObject pkdata = new JSONObject();
            // This request puts only type 0 in pkdata.
            pkdata.put("type", 0);
            msg.put("pkdata", pkdata);
            sendText(msg.toString());
        } catch (JSONException e) {
        }
    }

    private void sendMsg(final int msg, final Object first, final Object second) {
        // Copied to locals so the queued runnable uses the values seen at this moment.
        final PKProtocolCallback callback = mCallback;
        final GameDelegate gameDelegate = mGameDelegate;

        // Events are dropped once closeConnect has nulled the client or delegate, or if init never
        // set them.
        if (null == callback || null == gameDelegate || null == mWebSocketClient) {
            return;
        } else {
            gameDelegate.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    switch (msg) {
                        case MSG_CONNECTED: {
                            callback.onConnected();
                            break;
                        }

                        case MSG_RECEIVE: {
                            callback.onReceive((JSONObject)first);
                            break;
                        }

                        case MSG_CLOSE: {
                            callback.onClose();
                            break;
                        }

                        case MSG_ERROR: {
                            // MSG_ERROR expects an Integer code and a String text; the codes used
                            // are -1 for an undecodable frame, -2 for a socket error and -3 for an
                            // address that failed to parse.
                            callback.onError((Integer)first, (String)second);
                            break;
                        }

                        default:
                            break;
                    }
                }
            });
        }
    }

    private void initSocketClient() throws URISyntaxException {
        // Creates the client only once; later calls keep the existing one.
        if (null == mWebSocketClient) {
            mWebSocketClient = new WebSocketClient(new URI(address)) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    Log.e("TAG", "onOpen");
                    sendMsg(MSG_CONNECTED, null, null);
                }

                @Override
                public void onMessage(String message) {
                    Log.e("TAG", "WS onMessage:"+message);
                    JSONObject recv = null;
                    try {
                        JSONObject frame = new JSONObject(message);
                        // Reverses the encoding in sendText: base64-decode and decompress the data
                        // field, then parse it as UTF-8 JSON; any failure leaves recv null.
                        String text = new String(GameUtils.unBase64UnZip(frame.optString("data")), "UTF-8");
                        recv = new JSONObject(text);
                    } catch (Exception e) {
                    }

                    if (null != recv) {
                        sendMsg(MSG_RECEIVE, recv, null);
                    } else {
                        sendMsg(MSG_ERROR, -1, "协议解析失败");
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.e("TAG", "WS onClose:"+reason);
                    // Only a close started by the server is reported; a local close reaches
                    // closeConnect without notifying the callback.
                    if (remote) {
                        sendMsg(MSG_CLOSE, null, null);
                    }
                    // Clears the client and delegate, so any event after this is dropped.
                    closeConnect();
                }

                @Override
                public void onError(Exception e) {
                    Log.e("TAG", "WS onError:"+e.getMessage());
                    sendMsg(MSG_ERROR, -2, "网络错误");
                }
            };
        }
    }
}
