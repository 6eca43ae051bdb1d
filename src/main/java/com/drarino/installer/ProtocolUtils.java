/*
 * Static helpers that read a stream into one string, show a progress dialog, and parse delimited
 * name=value text into a JSONObject.
 */
package com.drarino.installer;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public final class ProtocolUtils {
    public static String readStream(InputStream inputStream) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();
        try {
            String stringBuf;
            // readLine drops line terminators, so lines are joined with no separator: "a\nb"
            // becomes "ab"; the stream is closed in finally even after a read error.
            while ((stringBuf = reader.readLine()) != null) {
                builder.append(stringBuf);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    public static ProgressDialog createProgressDialog(Context context, CharSequence message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(null);
        dialog.setMessage(message);
        dialog.setIndeterminate(false);
        // The back key can cancel the dialog, but a touch outside it cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }

    public static JSONObject parseQuery(String content, String reg) {
        JSONObject object = new JSONObject();
        try {
            // split takes a regular expression, and ";" and "&" match literally; a null content
            // throws, is caught, and returns an empty object.
            String[] name_values = content.split(reg);
            for (int i = 0; i < name_values.length; i++) {
                String[] name_value = name_values[i].split("=");
                // The value is everything after the first "=": "a=1=2" gives key a and value 1=2;
                // an entry with no "=" throws here, ending the parse and keeping only the keys
                // already put.
                object.put(name_value[0], name_values[i].substring(name_value[0].length() + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }
}
