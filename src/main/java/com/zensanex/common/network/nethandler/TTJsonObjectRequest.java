package com.zensanex.common.network.nethandler;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.request.JsonRequest;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TTJsonObjectRequest：发送JSON，返回JSONObject
 *
 * The body is the JSON text of jsonRequest (none when it is null, as for GET and DELETE). The
 * answer must be a JSON object; an empty answer counts as {}, anything else that is not a JSON
 * object is a ParseError.
 */
public class TTJsonObjectRequest extends JsonRequest<JSONObject> {

    private static final String PROTOCOL_CHARSET = "utf-8";

    public TTJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, PROTOCOL_CHARSET);
            if (jsonString.trim().isEmpty()) {
                jsonString = "{}";
            }
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
