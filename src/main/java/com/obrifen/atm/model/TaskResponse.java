/*
 * Generic holder pairing a result value with a success flag and an error message.
 */
package com.obrifen.atm.model;

public class TaskResponse<T>{
    public T value;
    public boolean responseOk;
    public String errorMessage;
}
