/*
 * Sends player commands to the connected session as JSON objects of the form {"cmd": name,
 * "params": {...}}, with params only for commands that carry data. Every public send method
 * follows the same steps: if App has no session it calls performNoSession and sends nothing;
 * otherwise it rebuilds the shared jsonMsg, passes it to the session's sendMessage and logs it. A
 * NullPointerException while sending is routed to callWebAppSessionDisconnect, which notifies
 * whichever known activity is current. The class is static-only, and all methods write the one
 * jsonMsg field.
 */
package com.velvevo.durakgame.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.velvevo.durakgame.App;
import com.velvevo.durakgame.R;
import com.velvevo.durakgame.activities.GameActivity;
import com.velvevo.durakgame.activities.IndexActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSender {

    /**
     * Scratch space shared by every method for the message being built; each call resets it to
     * null first, so a message from an earlier call is never resent if building fails.
     */
    private static JSONObject jsonMsg;

    /**
     * Private constructor, so no instance can be made outside the class.
     */
    private MessageSender() {
    }

    public static void setName(String name) {

        // Checked before anything is built, so with no session no JSON is created and the case is
        // handed to performNoSession.
        if (App.getInstance().getSession() == null) {
            App.getInstance().performNoSession();
        } else {


            jsonMsg = null;

            try {
                // For example, setName("P1") builds {"cmd":"setName","params":{"name":"P1"}}; with
                // org.json a null name removes the key, leaving params empty.
                jsonMsg = new JSONObject().put("cmd", "setName").put("params", new JSONObject().put("name", name));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // getSession() is read again here rather than reused from the check, so a session
                // that went away in between, or any NullPointerException thrown inside
                // sendMessage, ends up in the catch below.
                App.getInstance().getSession().sendMessage(jsonMsg, null);
                // Logged only after sendMessage returns, so a failed send is never logged as
                // outgoing.
                Log.d(App.TAG, "outgoing message = " + jsonMsg);
            } catch (NullPointerException e) {
                callWebAppSessionDisconnect();
            }

        }
    }

    public static void recreateGame(int number, String lang) {

        if (App.getInstance().getSession() == null) {
            App.getInstance().performNoSession();
        } else {


            jsonMsg = null;

            try {
                // For example, recreateGame(2, "en") builds
                // {"cmd":"recreateGame","params":{"number":2,"lang":"en"}}; getParamsForLaunch
                // builds the same inner object.
                jsonMsg = new JSONObject().put("cmd", "recreateGame").
                        put("params", new JSONObject().put("number", number).put("lang", lang));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                App.getInstance().getSession().sendMessage(jsonMsg, null);
                Log.d(App.TAG, "outgoing message = " + jsonMsg);
            } catch (NullPointerException e) {
                callWebAppSessionDisconnect();
            }

        }
    }

    public static void enterGameWithImage(String name, File file) {

        if (App.getInstance().getSession() == null) {
            App.getInstance().performNoSession();
        } else {


            jsonMsg = null;

            // decodeFile returns null rather than throwing when the file is missing or cannot be
            // decoded.
            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            // A file that does not decode as an image is replaced by the default picture.
            if (myBitmap == null) {
                myBitmap = BitmapFactory.decodeResource(App.getInstance().getResources(),
                        R.drawable.default_player_image);
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect; the whole bitmap is
            // written into the in-memory stream.
            myBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            try {
                jsonMsg = new JSONObject().put("cmd", "enterGame").put("params",
                        new JSONObject().put("version", App.APPLICATION_VERSION).
                                put("name", name).
                                put("deviceId", App.getInstance().getPlayerDeviceId()).
                                put("image", new String(Base64.encode(byteArray, 0, byteArray.length, Base64.NO_WRAP))));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                App.getInstance().getSession().sendMessage(jsonMsg, null);
                Log.d(App.TAG, "outgoing message = " + jsonMsg);
            } catch (NullPointerException e) {
                callWebAppSessionDisconnect();
            }

        }
    }

    public static void enterGameWithDefaultImage(String name, Bitmap bitmap) {

        if (App.getInstance().getSession() == null) {
            App.getInstance().performNoSession();
        } else {

            // Unlike enterGameWithImage, the caller supplies the bitmap; it is encoded as JPEG at
            // quality 100, then as Base64 with NO_WRAP, before the message is built.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] b = baos.toByteArray();
            String imageEncoded = Base64.encodeToString(b, Base64.NO_WRAP);

            jsonMsg = null;

            try {
                // The JSON shape matches enterGameWithImage, so both paths produce the same
                // enterGame message and differ only in the image format inside it.
                jsonMsg = new JSONObject().put("cmd", "enterGame").put("params",
                        new JSONObject().put("version", App.APPLICATION_VERSION).
                                put("name", name).
                                put("deviceId", App.getInstance().getPlayerDeviceId()).
                                put("image", imageEncoded));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                App.getInstance().getSession().sendMessage(jsonMsg, null);
                Log.d(App.TAG, "outgoing message = " + jsonMsg);
            } catch (NullPointerException e) {
                callWebAppSessionDisconnect();
            }

        }
    }

    public static void playerDeparted() {

        if (App.getInstance().getSession() == null) {
            App.getInstance().performNoSession();
        } else {


            jsonMsg = null;

            try {
                // Commands without data carry only a cmd key, for example
                // {"cmd":"playerDeparted"}, with no params object.
                jsonMsg = new JSONObject().put("cmd", "playerDeparted");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                App.getInstance().getSession().sendMessage(jsonMsg, null);
                Log.d(App.TAG, "outgoing message = " + jsonMsg);
            } catch (NullPointerException e) {
                callWebAppSessionDisconnect();
            }

        }
    }

    public static void playerExited() {

        if (App.getInstance().getSession() == null) {
            App.getInstance().performNoSession();
        } else {


            jsonMsg = null;

            try {
                // Same bare shape as playerDeparted, differing only in the cmd name playerExited.
                jsonMsg = new JSONObject().put("cmd", "playerExited");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                App.getInstance().getSession().sendMessage(jsonMsg, null);
                Log.d(App.TAG, "outgoing message = " + jsonMsg);
            } catch (NullPointerException e) {
                callWebAppSessionDisconnect();
            }

        }
    }

    public static void playAgain() {

        if (App.getInstance().getSession() == null) {
            App.getInstance().performNoSession();
        } else {


            jsonMsg = null;

            try {
                // playAgain and doNotPlayAgain each send a bare command; the choice is carried by
                // two distinct cmd names, not by a flag in params.
                jsonMsg = new JSONObject().put("cmd", "playAgain");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                App.getInstance().getSession().sendMessage(jsonMsg, null);
                Log.d(App.TAG, "outgoing message = " + jsonMsg);
            } catch (NullPointerException e) {
                callWebAppSessionDisconnect();
            }

        }
    }

    public static void doNotPlayAgain() {

        if (App.getInstance().getSession() == null) {
            App.getInstance().performNoSession();
        } else {


            jsonMsg = null;

            try {
                jsonMsg = new JSONObject().put("cmd", "doNotPlayAgain");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                App.getInstance().getSession().sendMessage(jsonMsg, null);
                Log.d(App.TAG, "outgoing message = " + jsonMsg);
            } catch (NullPointerException e) {
                callWebAppSessionDisconnect();
            }

        }
    }

    public static void getData() {

        if (App.getInstance().getSession() == null) {
            App.getInstance().performNoSession();
        } else {


            jsonMsg = null;

            try {
                // getData sends a bare command with no params.
                jsonMsg = new JSONObject().put("cmd", "getData");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                App.getInstance().getSession().sendMessage(jsonMsg, null);
                Log.d(App.TAG, "outgoing message = " + jsonMsg);
            } catch (NullPointerException e) {
                callWebAppSessionDisconnect();
            }

        }
    }

    public static void readyForGame() {

        if (App.getInstance().getSession() == null) {
            App.getInstance().performNoSession();
        } else {


            jsonMsg = null;

            try {
                jsonMsg = new JSONObject().put("cmd", "readyForGame");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                App.getInstance().getSession().sendMessage(jsonMsg, null);
                Log.d(App.TAG, "outgoing message = " + jsonMsg);
            } catch (NullPointerException e) {
                callWebAppSessionDisconnect();
            }

        }
    }

    public static void take() {

        if (App.getInstance().getSession() == null) {
            App.getInstance().performNoSession();
        } else {


            jsonMsg = null;

            try {
                // take and noCards are bare commands too; the message names nothing they act on,
                // only the cmd.
                jsonMsg = new JSONObject().put("cmd", "take");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                App.getInstance().getSession().sendMessage(jsonMsg, null);
                Log.d(App.TAG, "outgoing message = " + jsonMsg);
            } catch (NullPointerException e) {
                callWebAppSessionDisconnect();
            }

        }
    }

    public static void noCards() {

        if (App.getInstance().getSession() == null) {
            App.getInstance().performNoSession();
        } else {


            jsonMsg = null;

            try {
                jsonMsg = new JSONObject().put("cmd", "noCards");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                App.getInstance().getSession().sendMessage(jsonMsg, null);
                Log.d(App.TAG, "outgoing message = " + jsonMsg);
            } catch (NullPointerException e) {
                callWebAppSessionDisconnect();
            }

        }
    }

    public static void sendCard(int card) {

        if (App.getInstance().getSession() == null) {
            App.getInstance().performNoSession();
        } else {


            jsonMsg = null;

            try {
                // The card number goes in unchanged; for example, sendCard(5) builds
                // {"cmd":"sendCard","params":{"card":5}}.
                jsonMsg = new JSONObject().put("cmd", "sendCard").put("params", new JSONObject().put("card", card));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                App.getInstance().getSession().sendMessage(jsonMsg, null);
                Log.d(App.TAG, "outgoing message = " + jsonMsg);
            } catch (NullPointerException e) {
                callWebAppSessionDisconnect();
            }

        }
    }

    public static void hello() {

        if (App.getInstance().getSession() == null) {
            App.getInstance().performNoSession();
        } else {


            jsonMsg = null;

            try {
                // hello is a bare command with the same no-session check and failure handling as
                // the others.
                jsonMsg = new JSONObject().put("cmd", "hello");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                App.getInstance().getSession().sendMessage(jsonMsg, null);
                Log.d(App.TAG, "outgoing message = " + jsonMsg);
            } catch (NullPointerException e) {
                callWebAppSessionDisconnect();
            }

        }
    }

    private static void callWebAppSessionDisconnect() {
        // Dispatches on the simple class name of the current activity, compared with App's name
        // constants. The two activities use different callback names, so each case needs its own
        // cast, and any other current activity gets no notification.
        switch (App.getInstance().getCurrentActivity().getClass().getSimpleName()) {
            case App.GAME_ACTIVITY:
                ((GameActivity) App.getInstance().getCurrentActivity()).onWebAppSessionDisconnected();
                break;
            case App.INDEX_ACTIVITY:
                ((IndexActivity) App.getInstance().getCurrentActivity()).onWebAppSessionDisconnect();
                break;
        }
    }

    /**
     * Builds only a params object, with no cmd wrapper. It has the same number and lang keys as
     * recreateGame. It also overwrites the shared jsonMsg and returns null if building fails.
     */
    public static JSONObject getParamsForLaunch(int number, String lang) {

        // Reset first so that a failed build returns null instead of a message left over from an
        // earlier call.
        jsonMsg = null;

        try {
            jsonMsg = new JSONObject().
                    put("number", number).
                    put("lang", lang);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The returned object is the one now held in jsonMsg; a later send method replaces the
        // field with a new object but does not change this one.
        return jsonMsg;
    }
}
