package com.velvara.sdklibrary.http.response;

/**
 * The gifts a user has received, in the same form as the gift list.
 */
public class AccountReceivedGiftListResponse extends AccountGiftListResponse {
}
