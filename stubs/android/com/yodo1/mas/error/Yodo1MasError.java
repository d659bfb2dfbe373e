/*
 * Stand-in for the Yodo1 MAS ad SDK (stubs/, see README): no ad network is reached.
 */
package com.yodo1.mas.error;

public class Yodo1MasError {
    private final String message;

    public Yodo1MasError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
