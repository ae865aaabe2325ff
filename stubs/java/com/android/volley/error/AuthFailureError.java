// Stand-in for VolleyPlus's com.android.volley.error.AuthFailureError (not served): thrown by getHeaders/getBody.
package com.android.volley.error;

public class AuthFailureError extends VolleyError {
}
