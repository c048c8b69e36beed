/*
 * Verification response that holds only the inherited success flag and message.
 */
package com.valrivan.app.model.account.response;

public class VerifyResponse extends ApiResponse { }
