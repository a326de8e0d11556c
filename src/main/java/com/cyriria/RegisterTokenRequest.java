/*
 * Groups the token and app name that RegisterToken sends as query parameters.
 */
package com.cyriria;

public class RegisterTokenRequest {
    public String RegId;
    public String appName;
}
