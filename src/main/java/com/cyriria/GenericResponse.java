/*
 * Reply body of the token registration call; only status is mapped.
 */
package com.cyriria;

public class GenericResponse {
    public String status;
}
