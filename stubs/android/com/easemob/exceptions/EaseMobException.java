// Stand-in for the chat SDK's exception, written from the app's callers.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
