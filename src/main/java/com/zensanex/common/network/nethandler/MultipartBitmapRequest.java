package com.zensanex.common.network.nethandler;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.ParseError;
import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * MultipartBitmapRequest：以 multipart/form-data POST 图片和文字，返回应答文本
 *
 * Fill the body through getMultiPartEntity() before the request is added to the queue.
 *
 * It has no error listener of its own: a failure (no answer, an HTTP error) is delivered to the
 * listener as the empty text, which is not JSON, so NetHandler reports it through
 * Listener.onErrorResponse.
 */
public class MultipartBitmapRequest extends Request<String> {

    private static final String PROTOCOL_CHARSET = "utf-8";
    private static final String FAILED_RESPONSE = "";

    private final Response.Listener<String> mListener;
    private final MultipartEntity mMultiPartEntity = new MultipartEntity();

    public MultipartBitmapRequest(String url, final Response.Listener<String> listener) {
        super(Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onResponse(FAILED_RESPONSE);
            }
        });
        mListener = listener;
    }

    public MultipartEntity getMultiPartEntity() {
        return mMultiPartEntity;
    }

    @Override
    public String getBodyContentType() {
        return mMultiPartEntity.getContentType();
    }

    @Override
    public byte[] getBody() {
        return mMultiPartEntity.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            return Response.success(new String(response.data, PROTOCOL_CHARSET),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
