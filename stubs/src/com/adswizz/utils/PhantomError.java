// Stand-in for the Adswizz SDK's PhantomError (com.adswizz.utils): why an ad request failed.
package com.adswizz.utils;

public class PhantomError {

    private final String message;

    public PhantomError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "PhantomError: " + message;
    }
}
