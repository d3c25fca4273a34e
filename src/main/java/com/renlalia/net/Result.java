/*
 * Parses a server reply of the form {"resultcode":..,"action":..,"userdata":..}, reading the
 * fields in that order. A missing or malformed field stops parsing but keeps the values already
 * read, and the rest stay at their defaults.
 */
package com.renlalia.net;

import com.renlalia.utils.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Result {
    /**
     * The default of -5 makes a reply that cannot be parsed count as a failure.
     */
    private int resultcode = -5;
    private String action = "";
    private String data = "ERROR";
    private JSONObject jsonInput;
    private JSONObject userData;

    public Result(String json) {
        try {
            jsonInput = new JSONObject(json);
            resultcode = jsonInput.getInt("resultcode");
            action = jsonInput.getString("action");
            data = jsonInput.getString("userdata");
            if (!StrUtil.isEmpty(data)) {
                // Left null unless userdata is a non-empty string that parses as a JSON object.
                userData = new JSONObject(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isSuccess() {
        return resultcode >= 0;
    }

    @Override
    public String toString() {
        return String.valueOf(jsonInput);
    }

    public String getData() {
        return data;
    }

    public int getResultcode() {
        return resultcode;
    }

    public JSONObject getJsonInput() {
        return jsonInput;
    }

    public String getAction() {
        return action;
    }

    public JSONObject getUserData() {
        return userData;
    }
}
