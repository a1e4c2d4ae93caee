/*
 * Adds nothing to BaseResponse, so only its state and msg are read.
 */
package com.velvara.sdklibrary.http.response;

public class BindPhoneNumberResponse extends BaseResponse {
}
